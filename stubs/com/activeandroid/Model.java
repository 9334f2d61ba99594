// Small stand-in for the ActiveAndroid library, written from this app's callers: a row of a @Table class, kept by its "Id".
package com.activeandroid;

import com.activeandroid.annotation.Column;
import com.activeandroid.query.Select;

import java.lang.reflect.Field;
import java.util.List;

public abstract class Model {
    Long mId;

    public final Long getId() {
        return mId;
    }

    /** Updates the row with this id, or inserts one (taking a new id) when there is none. */
    public final Long save() {
        String table = ActiveAndroid.tableName(getClass());
        List<Field> fields = ActiveAndroid.fields(getClass());
        Object[] values = new Object[fields.size() + 1];
        StringBuilder set = new StringBuilder(), names = new StringBuilder(), marks = new StringBuilder();
        try {
            for (int i = 0; i < fields.size(); i++) {
                String name = fields.get(i).getAnnotation(Column.class).name();
                set.append(i > 0 ? ", " : "").append(name).append(" = ?");
                names.append(name).append(", ");
                marks.append("?, ");
                values[i] = fields.get(i).get(this);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        values[fields.size()] = mId;
        if (mId == null || ActiveAndroid.write("UPDATE " + table + " SET " + set + " WHERE Id = ?", values) == 0) {
            mId = ActiveAndroid.insert("INSERT INTO " + table + " (" + names + "Id) VALUES (" + marks + "?)", values);
            ActiveAndroid.CACHE.put(getClass().getName() + "#" + mId, this);
        }
        return mId;
    }

    public final void delete() {
        ActiveAndroid.write("DELETE FROM " + ActiveAndroid.tableName(getClass()) + " WHERE Id = ?", new Object[]{mId});
        ActiveAndroid.CACHE.remove(getClass().getName() + "#" + mId);
    }

    /** The rows of another model whose column foreignKey holds this row's id. */
    protected final <T extends Model> List<T> getMany(Class<T> type, String foreignKey) {
        return new Select().from(type).where(foreignKey + " = ?", mId).execute();
    }
}
