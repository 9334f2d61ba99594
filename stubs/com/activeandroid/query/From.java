// Small stand-in for the ActiveAndroid library, written from this app's callers: the table part of a SELECT or DELETE, with its clauses.
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class From {
    private final Class<? extends Model> type;
    private final boolean delete;
    private final List<String> where = new ArrayList<>();
    private final List<Object> args = new ArrayList<>();
    private String orderBy;
    private Integer limit;

    From(Class<? extends Model> type, boolean delete) {
        this.type = type;
        this.delete = delete;
    }

    /** Clauses given in turn, by where or and, must all hold. */
    public From where(String clause, Object... args) {
        where.add("(" + clause + ")");
        this.args.addAll(Arrays.asList(args));
        return this;
    }

    public From and(String clause, Object... args) {
        return where(clause, args);
    }

    public From orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    public From limit(int limit) {
        this.limit = limit;
        return this;
    }

    private String whereSql() {
        return where.isEmpty() ? "" : " WHERE " + String.join(" AND ", where);
    }

    public String toSql() {
        String table = ActiveAndroid.tableName(type);
        if (delete) {
            return "DELETE FROM " + table + whereSql();
        }
        return "SELECT * FROM " + table + whereSql() + (orderBy == null ? "" : " ORDER BY " + orderBy)
                + (limit == null ? "" : " LIMIT " + limit);
    }

    /** The rows found; for a DELETE the rows are removed and the list is empty. */
    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        if (delete) {
            ActiveAndroid.write(toSql(), args.toArray());
            return Collections.emptyList();
        }
        return ActiveAndroid.rows((Class<T>) type, ActiveAndroid.query(toSql(), args.toArray()));
    }

    public <T extends Model> T executeSingle() {
        limit = 1;
        List<T> rows = execute();
        return rows.isEmpty() ? null : rows.get(0);
    }

    public int count() {
        try (Cursor c = ActiveAndroid.query("SELECT COUNT(*) FROM " + ActiveAndroid.tableName(type) + whereSql(), args.toArray())) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }
}
