// Small stand-in for the ActiveAndroid library, written from this app's callers: an UPDATE's SET and WHERE parts.
package com.activeandroid.query;

import com.activeandroid.ActiveAndroid;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Set {
    private final Update update;
    private final String set;
    private final List<Object> args;
    private final List<String> where = new ArrayList<>();

    Set(Update update, String set, Object[] args) {
        this.update = update;
        this.set = set;
        this.args = new ArrayList<>(Arrays.asList(args));
    }

    /** Clauses given in turn must all hold. */
    public Set where(String clause, Object... args) {
        where.add("(" + clause + ")");
        this.args.addAll(Arrays.asList(args));
        return this;
    }

    public String toSql() {
        return "UPDATE " + ActiveAndroid.tableName(update.type) + " SET " + set
                + (where.isEmpty() ? "" : " WHERE " + String.join(" AND ", where));
    }

    public void execute() {
        ActiveAndroid.write(toSql(), args.toArray());
    }
}
