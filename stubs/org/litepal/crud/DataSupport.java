// Stand-in for LitePal's DataSupport (org.litepal:core, not served): a small ORM over Android's
// SQLite. Each entity class is a table named after the class, with an "id" key column and one
// column per non-static, non-transient field of a simple type; values always go as parameters.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DataSupport {

    private static final Set<Class<?>> READY = new HashSet<>();
    private static SQLiteDatabase readyDb;

    private transient long baseObjId;

    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery().where(conditions);
    }

    public static ClusterQuery order(String column) {
        return new ClusterQuery().order(column);
    }

    public static ClusterQuery limit(int value) {
        return new ClusterQuery().limit(value);
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        return query(modelClass, new ClusterQuery());
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        ClusterQuery q = new ClusterQuery().where(conditions);
        return db(modelClass).delete(table(modelClass), q.where, q.whereArgs);
    }

    public static int updateAll(Class<?> modelClass, ContentValues values, String... conditions) {
        ClusterQuery q = new ClusterQuery().where(conditions);
        return db(modelClass).update(table(modelClass), values, q.where, q.whereArgs);
    }

    /** Inserts this object, or updates its row when it was saved or loaded before */
    public boolean save() {
        try {
            SQLiteDatabase db = db(getClass());
            ContentValues values = new ContentValues();
            for (Field f : fields(getClass())) {
                put(values, f.getName(), f.get(this));
            }
            if (baseObjId > 0) {
                return db.update(table(getClass()), values, "id = ?", new String[]{String.valueOf(baseObjId)}) > 0;
            }
            long id = db.insert(table(getClass()), null, values);
            baseObjId = id;
            return id > 0;
        } catch (IllegalAccessException e) {
            // Reflection failures throw here, and SQL errors from table creation propagate, unlike
            // LitePal's save, which catches exceptions and returns false.
            throw new IllegalStateException(e);
        }
    }

    static <T> List<T> query(Class<T> modelClass, ClusterQuery q) {
        List<T> result = new ArrayList<>();
        Cursor cursor = db(modelClass).query(table(modelClass), null, q.where, q.whereArgs, null, null,
                q.order, q.limit >= 0 ? String.valueOf(q.limit) : null);
        try {
            Constructor<T> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            List<Field> fields = fields(modelClass);
            while (cursor.moveToNext()) {
                T item = constructor.newInstance();
                for (Field f : fields) {
                    int index = cursor.getColumnIndex(f.getName());
                    if (index >= 0 && !cursor.isNull(index)) {
                        f.set(item, read(cursor, index, f.getType()));
                    }
                }
                ((DataSupport) item).baseObjId = cursor.getLong(cursor.getColumnIndex("id"));
                result.add(item);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(modelClass + " needs a no-argument constructor", e);
        } finally {
            cursor.close();
        }
        return result;
    }

    static int count(Class<?> modelClass, ClusterQuery q) {
        String sql = "SELECT COUNT(*) FROM " + table(modelClass) + (q.where != null ? " WHERE " + q.where : "");
        Cursor cursor = db(modelClass).rawQuery(sql, q.whereArgs);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    private static String table(Class<?> modelClass) {
        return modelClass.getSimpleName();
    }

    /** The database, with this class's table made on first use there */
    private static SQLiteDatabase db(Class<?> modelClass) {
        SQLiteDatabase db = LitePal.getDatabase();
        synchronized (READY) {
            if (db != readyDb) {
                READY.clear();
                readyDb = db;
            }
            // Tables are created here on first use and never altered, unlike LitePal, which builds
            // and upgrades them from its litepal.xml mapping when the database opens.
            if (!READY.contains(modelClass)) {
                StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table(modelClass)
                        + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
                for (Field f : fields(modelClass)) {
                    sql.append(", ").append(f.getName()).append(' ').append(sqlType(f.getType()));
                }
                db.execSQL(sql.append(')').toString());
                READY.add(modelClass);
            }
        }
        return db;
    }

    /** Stored fields: the class's and its superclasses' below DataSupport, except id */
    private static List<Field> fields(Class<?> modelClass) {
        List<Field> result = new ArrayList<>();
        for (Class<?> c = modelClass; c != null && c != DataSupport.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                // Only String, int, long, boolean, float, double and their wrappers are stored,
                // and a field named id is never stored or filled. LitePal also maps types such as
                // Date, short and char, and writes the row id into the model's id field.
                if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !f.isSynthetic()
                        && sqlType(f.getType()) != null && !"id".equalsIgnoreCase(f.getName())) {
                    f.setAccessible(true);
                    result.add(f);
                }
            }
        }
        return result;
    }

    private static final List<Class<?>> INTEGERS = Arrays.<Class<?>>asList(int.class, Integer.class, long.class,
            Long.class, boolean.class, Boolean.class);

    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        }
        if (INTEGERS.contains(type)) {
            return "INTEGER";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        return null;
    }

    private static void put(ContentValues values, String column, Object value) {
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof Boolean) {
            values.put(column, (Boolean) value ? 1 : 0);
        } else if (value instanceof Float || value instanceof Double) {
            values.put(column, ((Number) value).doubleValue());
        } else if (value instanceof Number) {
            values.put(column, ((Number) value).longValue());
        } else {
            values.put(column, value.toString());
        }
    }

    private static Object read(Cursor cursor, int index, Class<?> type) {
        if (type == String.class) {
            return cursor.getString(index);
        } else if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        } else if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        } else if (type == boolean.class || type == Boolean.class) {
            return cursor.getInt(index) != 0;
        } else if (type == float.class || type == Float.class) {
            return cursor.getFloat(index);
        }
        return cursor.getDouble(index);
    }
}
