// Small stand-in for the ActiveAndroid library, written from this app's callers: one SQLite database, tables built from the models' annotations on first use.
package com.activeandroid;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteStatement;
import android.util.LruCache;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class ActiveAndroid {
    /** The file the app's backup copies (SettingFragment). */
    static final String DB_NAME = "Archon.db";
    private static SQLiteOpenHelper helper;
    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();
    private static final Set<Class<?>> READY = ConcurrentHashMap.newKeySet();
    /** Loaded rows by class and id, so one row is one object while it is in use. */
    static final LruCache<String, Model> CACHE = new LruCache<>(2000);

    private ActiveAndroid() {
    }

    /**
     * Unlike the library, which ignores a second call once it is initialized, this stub closes the
     * open helper and starts over, forgetting which tables were checked and every cached row.
     */
    public static synchronized void initialize(Context context) {
        if (helper != null) {
            helper.close();
        }
        READY.clear();
        CACHE.evictAll();
        // The database name and version are fixed here, where the library reads them from manifest
        // meta-data, and onUpgrade runs no migration scripts, unlike the library's.
        helper = new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    private static SQLiteDatabase getDatabase() {
        return helper.getWritableDatabase();
    }

    public static void beginTransaction() {
        getDatabase().beginTransaction();
    }

    public static void setTransactionSuccessful() {
        getDatabase().setTransactionSuccessful();
    }

    public static void endTransaction() {
        getDatabase().endTransaction();
    }

    public static boolean inTransaction() {
        return getDatabase().inTransaction();
    }

    static List<Field> fields(Class<?> type) {
        List<Field> fields = FIELDS.get(type);
        if (fields == null) {
            fields = new ArrayList<>();
            for (Class<?> c = type; c != Model.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (f.isAnnotationPresent(Column.class)) {
                        f.setAccessible(true);
                        fields.add(f);
                    }
                }
            }
            FIELDS.put(type, fields);
        }
        return fields;
    }

    /**
     * The model's table, created with an "Id" key if missing and given the columns it lacks. Work
     * done inside a caller's transaction is checked again next time, as a rollback undoes it.
     */
    public static String tableName(Class<? extends Model> type) {
        String table = type.getAnnotation(Table.class).name();
        if (READY.contains(type)) {
            return table;
        }
        // Each class's table is created, and its missing columns added, on first use, where the
        // library creates every table when the database is created and adds columns only through
        // migration scripts.
        SQLiteDatabase db = getDatabase();
        boolean outer = db.inTransaction();
        db.beginTransaction();
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (Id INTEGER PRIMARY KEY AUTOINCREMENT)");
            Set<String> have = new HashSet<>();
            try (Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
                while (c.moveToNext()) {
                    have.add(c.getString(1).toLowerCase(Locale.ROOT));
                }
            }
            for (Field f : fields(type)) {
                Column col = f.getAnnotation(Column.class);
                if (!have.contains(col.name().toLowerCase(Locale.ROOT))) {
                    db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + col.name() + " " + sqlType(f.getType()));
                }
                if (col.index()) {
                    db.execSQL("CREATE INDEX IF NOT EXISTS index_" + table + "_" + col.name() + " ON " + table + " (" + col.name() + ")");
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        if (!outer) {
            READY.add(type);
        }
        return table;
    }

    private static String sqlType(Class<?> t) {
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        }
        if (t == String.class) {
            return "TEXT";
        }
        return t == byte[].class ? "BLOB" : "INTEGER";
    }

    /** A value as stored: a Date as epoch milliseconds, a boolean as 1/0, a model as its row id. */
    static Object stored(Object v) {
        if (v instanceof Date) {
            return ((Date) v).getTime();
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? 1L : 0L;
        }
        return v instanceof Model ? ((Model) v).getId() : v;
    }

    static void bind(SQLiteProgram p, Object[] args) {
        for (int i = 0; i < args.length; i++) {
            Object v = stored(args[i]);
            if (v == null) {
                p.bindNull(i + 1);
            } else if (v instanceof Float || v instanceof Double) {
                p.bindDouble(i + 1, ((Number) v).doubleValue());
            } else if (v instanceof Number) {
                p.bindLong(i + 1, ((Number) v).longValue());
            } else if (v instanceof byte[]) {
                p.bindBlob(i + 1, (byte[]) v);
            } else {
                p.bindString(i + 1, v.toString());
            }
        }
    }

    public static Cursor query(String sql, Object[] args) {
        return getDatabase().rawQueryWithFactory((db, driver, editTable, q) -> {
            bind(q, args);
            return new SQLiteCursor(driver, editTable, q);
        }, sql, null, null);
    }

    /** Runs an UPDATE or DELETE and returns the rows it changed. */
    public static int write(String sql, Object[] args) {
        try (SQLiteStatement st = getDatabase().compileStatement(sql)) {
            bind(st, args);
            return st.executeUpdateDelete();
        }
    }

    static long insert(String sql, Object[] args) {
        try (SQLiteStatement st = getDatabase().compileStatement(sql)) {
            bind(st, args);
            return st.executeInsert();
        }
    }

    /** Reads every row of the cursor into models of the given class, then closes it. */
    public static <T extends Model> List<T> rows(Class<T> type, Cursor c) {
        List<T> list = new ArrayList<>();
        try {
            while (c.moveToNext()) {
                list.add(row(type, c));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            c.close();
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Model> T row(Class<T> type, Cursor c) throws ReflectiveOperationException {
        long id = c.getLong(c.getColumnIndexOrThrow("Id"));
        String key = type.getName() + "#" + id;
        T m = (T) CACHE.get(key);
        if (m == null) {
            m = type.getDeclaredConstructor().newInstance();
            m.mId = id;
            CACHE.put(key, m);
        }
        for (Field f : fields(type)) {
            int i = c.getColumnIndex(f.getAnnotation(Column.class).name());
            Class<?> t = f.getType();
            if (i < 0 || c.isNull(i)) {
                if (i >= 0 && !t.isPrimitive()) {
                    f.set(m, null);
                }
                continue;
            }
            Object v;
            if (t == int.class || t == Integer.class) {
                v = c.getInt(i);
            } else if (t == long.class || t == Long.class) {
                v = c.getLong(i);
            } else if (t == boolean.class || t == Boolean.class) {
                v = c.getInt(i) != 0;
            } else if (t == float.class || t == Float.class) {
                v = c.getFloat(i);
            } else if (t == double.class || t == Double.class) {
                v = c.getDouble(i);
            } else if (t == Date.class) {
                v = new Date(c.getLong(i));
            } else if (t == byte[].class) {
                v = c.getBlob(i);
            } else if (Model.class.isAssignableFrom(t)) {
                v = load((Class<? extends Model>) t, c.getLong(i));
            } else {
                v = c.getString(i);
            }
            f.set(m, v);
        }
        return m;
    }

    private static Model load(Class<? extends Model> type, long id) {
        Model m = CACHE.get(type.getName() + "#" + id);
        if (m != null) {
            return m;
        }
        List<? extends Model> list = rows(type, query("SELECT * FROM " + tableName(type) + " WHERE Id = ?", new Object[]{id}));
        return list.isEmpty() ? null : list.get(0);
    }
}
