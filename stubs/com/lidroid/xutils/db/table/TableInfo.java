// Stands in for xUtils 2 (com.lidroid.xutils; no registry serves it): the table an entity class maps to.
package com.lidroid.xutils.db.table;

import android.database.Cursor;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Table name from @Table, else the class name with '.' as '_'. Columns: every non-static,
 * non-transient field of a storable type in the class and its superclasses, named after the field.
 * The id is the @Id field (column from @Id) or a field named "id" or "_id"; an int/long id without
 * @NoAutoIncrement is INTEGER PRIMARY KEY AUTOINCREMENT.
 */
public final class TableInfo {

    private static final Map<Class<?>, TableInfo> CACHE = new ConcurrentHashMap<Class<?>, TableInfo>();

    public final String tableName;
    public final Field idField;
    public final String idColumn;
    public final boolean autoIncrement;
    /** Column name to field, the id first. */
    public final Map<String, Field> columns = new LinkedHashMap<String, Field>();

    private TableInfo(Class<?> type) {
        Table table = type.getAnnotation(Table.class);
        tableName = table != null && table.name().length() > 0 ? table.name() : type.getName().replace('.', '_');

        List<Class<?>> chain = new ArrayList<Class<?>>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            chain.add(0, c);
        }
        List<Field> fields = new ArrayList<Field>();
        Field annotatedId = null;
        Field namedId = null;
        for (Class<?> c : chain) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()
                        || sqlType(f.getType()) == null) {
                    continue;
                }
                f.setAccessible(true);
                fields.add(f);
                if (f.isAnnotationPresent(Id.class)) {
                    annotatedId = f;
                } else if (namedId == null && (f.getName().equals("id") || f.getName().equals("_id"))) {
                    namedId = f;
                }
            }
        }
        idField = annotatedId != null ? annotatedId : namedId;
        if (idField != null) {
            String column = annotatedId != null ? annotatedId.getAnnotation(Id.class).column() : "";
            idColumn = column.length() > 0 ? column : idField.getName();
            Class<?> t = idField.getType();
            autoIncrement = (t == int.class || t == Integer.class || t == long.class || t == Long.class)
                    && !idField.isAnnotationPresent(NoAutoIncrement.class);
            columns.put(idColumn, idField);
        } else {
            idColumn = null;
            autoIncrement = false;
        }
        for (Field f : fields) {
            if (f != idField && !columns.containsKey(f.getName())) {
                columns.put(f.getName(), f);
            }
        }
    }

    public static TableInfo get(Class<?> type) {
        TableInfo info = CACHE.get(type);
        if (info == null) {
            info = new TableInfo(type);
            CACHE.put(type, info);
        }
        return info;
    }

    public String createTableSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(tableName).append("\" (");
        boolean first = true;
        for (Map.Entry<String, Field> e : columns.entrySet()) {
            if (!first) {
                sql.append(", ");
            }
            first = false;
            sql.append('"').append(e.getKey()).append("\" ").append(sqlType(e.getValue().getType()));
            if (e.getValue() == idField) {
                sql.append(autoIncrement ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
            }
        }
        return sql.append(')').toString();
    }

    /** The field's value as it is stored (booleans as 1/0, dates as milliseconds). */
    public Object columnValue(Object entity, Field field) throws IllegalAccessException {
        return toDbValue(field.get(entity));
    }

    /** True when an auto-increment id has no value yet (0 or null), so the database assigns it. */
    public boolean idUnset(Object entity) throws IllegalAccessException {
        Object v = idField.get(entity);
        return v == null || ((Number) v).longValue() == 0;
    }

    public void setId(Object entity, long rowId) throws IllegalAccessException {
        Class<?> t = idField.getType();
        if (t == int.class || t == Integer.class) {
            idField.set(entity, (int) rowId);
        } else {
            idField.set(entity, rowId);
        }
    }

    public Field fieldForColumn(String column) {
        Field f = columns.get(column);
        if (f == null) {
            for (Map.Entry<String, Field> e : columns.entrySet()) {
                if (e.getKey().equalsIgnoreCase(column)) {
                    return e.getValue();
                }
            }
        }
        return f;
    }

    public <T> T newInstance(Class<T> type) throws Exception {
        Constructor<T> c = type.getDeclaredConstructor();
        c.setAccessible(true);
        return c.newInstance();
    }

    public static Object toDbValue(Object value) {
        if (value instanceof Boolean) {
            return ((Boolean) value) ? 1L : 0L;
        }
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        if (value instanceof Character) {
            return value.toString();
        }
        return value;
    }

    /** Sets field from column index; a NULL leaves a primitive field as it is. */
    public static void setFromCursor(Object entity, Field field, Cursor cursor, int index) throws IllegalAccessException {
        Class<?> t = field.getType();
        if (cursor.isNull(index)) {
            if (!t.isPrimitive()) {
                field.set(entity, null);
            }
            return;
        }
        Object v;
        if (t == int.class || t == Integer.class) {
            v = cursor.getInt(index);
        } else if (t == long.class || t == Long.class) {
            v = cursor.getLong(index);
        } else if (t == short.class || t == Short.class) {
            v = cursor.getShort(index);
        } else if (t == byte.class || t == Byte.class) {
            v = (byte) cursor.getInt(index);
        } else if (t == boolean.class || t == Boolean.class) {
            String s = cursor.getString(index);
            v = "1".equals(s) || "true".equalsIgnoreCase(s);
        } else if (t == float.class || t == Float.class) {
            v = cursor.getFloat(index);
        } else if (t == double.class || t == Double.class) {
            v = cursor.getDouble(index);
        } else if (t == char.class || t == Character.class) {
            String s = cursor.getString(index);
            if (s.length() == 0) {
                return;
            }
            v = s.charAt(0);
        } else if (t == java.sql.Date.class) {
            v = new java.sql.Date(cursor.getLong(index));
        } else if (t == Date.class) {
            v = new Date(cursor.getLong(index));
        } else {
            v = cursor.getString(index);
        }
        field.set(entity, v);
    }

    /** The column type, or null for a field type that is not stored. */
    static String sqlType(Class<?> t) {
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == short.class || t == Short.class || t == byte.class || t == Byte.class
                || t == boolean.class || t == Boolean.class || t == Date.class || t == java.sql.Date.class) {
            return "INTEGER";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        }
        if (t == String.class || t == char.class || t == Character.class) {
            return "TEXT";
        }
        // byte[] fields get no type here, so they are never stored, unlike xUtils 2, which keeps
        // them as BLOB columns.
        return null;
    }
}
