// Stand-in for ActiveAndroid's TableInfo: how a Model class maps to its table.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Table name and @Column fields of a Model class; turns models into rows and back. */
public final class TableInfo {
    public static final String ID = "Id";
    private static final Map<Class<?>, TableInfo> INFOS = new ConcurrentHashMap<>();

    public final Class<? extends Model> type;
    public final String name;
    private final Map<String, Field> columns = new LinkedHashMap<>();

    private TableInfo(Class<? extends Model> type) {
        this.type = type;
        Table table = type.getAnnotation(Table.class);
        name = table != null ? table.name() : type.getSimpleName();
        for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                Column col = f.getAnnotation(Column.class);
                if (col == null) continue;
                f.setAccessible(true);
                columns.put(col.name().isEmpty() ? f.getName() : col.name(), f);
            }
        }
    }

    /** The info of type, its table created in the open database. */
    public static TableInfo of(Class<? extends Model> type) {
        TableInfo info = INFOS.get(type);
        if (info == null) {
            info = new TableInfo(type);
            INFOS.put(type, info);
        }
        ActiveAndroid.ensureTable(info);
        return info;
    }

    void create(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(name)
                .append("\" (\"").append(ID).append("\" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Map.Entry<String, Field> e : columns.entrySet()) {
            sql.append(", \"").append(e.getKey()).append("\" ").append(sqlType(e.getValue().getType()));
        }
        db.execSQL(sql.append(")").toString());
        // a table from an older version gets the columns added since
        Set<String> have = new HashSet<>();
        Cursor c = db.rawQuery("PRAGMA table_info(\"" + name + "\")", null);
        try {
            while (c.moveToNext()) have.add(c.getString(c.getColumnIndex("name")).toLowerCase());
        } finally {
            c.close();
        }
        for (Map.Entry<String, Field> e : columns.entrySet()) {
            if (!have.contains(e.getKey().toLowerCase())) {
                try {
                    db.execSQL("ALTER TABLE \"" + name + "\" ADD COLUMN \"" + e.getKey() + "\" "
                            + sqlType(e.getValue().getType()));
                } catch (SQLException added) {
                    // another thread added it first
                }
            }
        }
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class || t.isEnum()) return "TEXT";
        if (t == double.class || t == Double.class || t == float.class || t == Float.class) return "REAL";
        if (t == byte[].class) return "BLOB";
        return "INTEGER";
    }

    ContentValues values(Model m) {
        ContentValues v = new ContentValues();
        try {
            // A field of a type with no branch below is written as its toString() text and left
            // unset by loadRow; ActiveAndroid instead converts such types through its
            // TypeSerializers, as with a java.util.Date stored as a long.
            for (Map.Entry<String, Field> e : columns.entrySet()) {
                Object o = e.getValue().get(m);
                String k = e.getKey();
                if (o == null) v.putNull(k);
                else if (o instanceof Model) v.put(k, ((Model) o).getId());
                else if (o instanceof Boolean) v.put(k, (Boolean) o ? 1 : 0);
                else if (o instanceof Enum) v.put(k, ((Enum<?>) o).name());
                else if (o instanceof byte[]) v.put(k, (byte[]) o);
                else if (o instanceof Double || o instanceof Float) v.put(k, ((Number) o).doubleValue());
                else if (o instanceof Number) v.put(k, ((Number) o).longValue());
                else v.put(k, o.toString());
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return v;
    }

    /** All rows of the cursor as models; related models are loaded by their ids. */
    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> load(Cursor c) {
        List<T> list = new ArrayList<>();
        try {
            while (c.moveToNext()) list.add((T) loadRow(c));
        } finally {
            c.close();
        }
        return list;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private Model loadRow(Cursor c) {
        try {
            Constructor<? extends Model> ctor = type.getDeclaredConstructor();
            ctor.setAccessible(true);
            // Each row makes a new instance; ActiveAndroid reuses a model already held in its
            // cache under the same id.
            Model m = ctor.newInstance();
            m.setId(c.getLong(c.getColumnIndex(ID)));
            for (Map.Entry<String, Field> e : columns.entrySet()) {
                int i = c.getColumnIndex(e.getKey());
                if (i < 0) continue;
                Field f = e.getValue();
                Class<?> t = f.getType();
                if (c.isNull(i)) {
                    if (!t.isPrimitive()) f.set(m, null);
                } else if (t == String.class) f.set(m, c.getString(i));
                else if (t == int.class || t == Integer.class) f.set(m, c.getInt(i));
                else if (t == long.class || t == Long.class) f.set(m, c.getLong(i));
                else if (t == short.class || t == Short.class) f.set(m, c.getShort(i));
                else if (t == boolean.class || t == Boolean.class) f.set(m, c.getInt(i) != 0);
                else if (t == double.class || t == Double.class) f.set(m, c.getDouble(i));
                else if (t == float.class || t == Float.class) f.set(m, c.getFloat(i));
                else if (t == byte[].class) f.set(m, c.getBlob(i));
                else if (t.isEnum()) f.set(m, Enum.valueOf((Class<Enum>) t, c.getString(i)));
                else if (Model.class.isAssignableFrom(t)) f.set(m, Model.load((Class<? extends Model>) t, c.getLong(i)));
            }
            return m;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot load " + type.getName(), e);
        }
    }
}
