// Stand-in for ActiveAndroid (no registry serves it): a model's table and columns, read from its annotations.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Table name from @Table(name), columns from the @Column(name) fields of the class and its
 * superclasses up to Model. Column types come from the field types: int/long/short/byte/boolean
 * (and boxes) INTEGER, float/double (and boxes) REAL, String TEXT.
 */
public final class TableInfo {
    public static final String ID_NAME = "Id";

    private static final Map<Class<?>, TableInfo> sTableInfos = new HashMap<>();

    private final Class<? extends Model> mType;
    private final String mTableName;
    private final List<Field> mFields = new ArrayList<>();
    private final List<String> mColumnNames = new ArrayList<>();
    /** The database instance the table is known to exist in (created outside a transaction). */
    private SQLiteDatabase mCreatedIn;

    public static synchronized TableInfo get(Class<? extends Model> type) {
        TableInfo tableInfo = sTableInfos.get(type);
        if (tableInfo == null) {
            tableInfo = new TableInfo(type);
            sTableInfos.put(type, tableInfo);
        }
        return tableInfo;
    }

    private TableInfo(Class<? extends Model> type) {
        mType = type;
        Table table = type.getAnnotation(Table.class);
        mTableName = table != null ? table.name() : type.getSimpleName();
        List<Class<?>> hierarchy = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
            hierarchy.add(0, c);
        }
        for (Class<?> c : hierarchy) {
            for (Field field : c.getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column != null) {
                    field.setAccessible(true);
                    mFields.add(field);
                    mColumnNames.add(column.name());
                }
            }
        }
    }

    public String getTableName() {
        return mTableName;
    }

    /** Returns the database, creating this table in it first if needed. */
    public synchronized SQLiteDatabase open() {
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        if (mCreatedIn != db) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(mTableName)
                    .append(" (").append(ID_NAME).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
            for (int i = 0; i < mFields.size(); i++) {
                sql.append(", ").append(mColumnNames.get(i)).append(' ')
                        .append(sqlType(mFields.get(i).getType()));
            }
            sql.append(')');
            ActiveAndroid.log(sql.toString());
            db.execSQL(sql.toString());
            // Inside a transaction the CREATE is undone by a rollback, so it is not remembered.
            if (!db.inTransaction()) {
                mCreatedIn = db;
            }
        }
        return db;
    }

    ContentValues toValues(Model model) {
        ContentValues values = new ContentValues();
        try {
            for (int i = 0; i < mFields.size(); i++) {
                Field field = mFields.get(i);
                String name = mColumnNames.get(i);
                Object value = field.get(model);
                if (value == null) {
                    values.putNull(name);
                } else if (value instanceof Boolean) {
                    values.put(name, (Boolean) value ? 1 : 0);
                } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
                    values.put(name, ((Number) value).intValue());
                } else if (value instanceof Long) {
                    values.put(name, (Long) value);
                } else if (value instanceof Float) {
                    values.put(name, (Float) value);
                } else if (value instanceof Double) {
                    values.put(name, (Double) value);
                } else {
                    values.put(name, (String) value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    /** Builds a model from the cursor's current row. */
    @SuppressWarnings("unchecked")
    public <T extends Model> T fromCursor(Cursor cursor) {
        try {
            Constructor<? extends Model> constructor = mType.getDeclaredConstructor();
            constructor.setAccessible(true);
            Model model = constructor.newInstance();
            int idIndex = cursor.getColumnIndex(ID_NAME);
            if (idIndex >= 0 && !cursor.isNull(idIndex)) {
                model.mId = cursor.getLong(idIndex);
            }
            for (int i = 0; i < mFields.size(); i++) {
                Field field = mFields.get(i);
                int index = cursor.getColumnIndex(mColumnNames.get(i));
                if (index < 0) {
                    continue;
                }
                Class<?> type = field.getType();
                if (cursor.isNull(index)) {
                    if (!type.isPrimitive()) {
                        field.set(model, null);
                    }
                } else if (type == int.class || type == Integer.class) {
                    field.set(model, cursor.getInt(index));
                } else if (type == long.class || type == Long.class) {
                    field.set(model, cursor.getLong(index));
                } else if (type == short.class || type == Short.class) {
                    field.set(model, cursor.getShort(index));
                } else if (type == byte.class || type == Byte.class) {
                    field.set(model, (byte) cursor.getInt(index));
                } else if (type == boolean.class || type == Boolean.class) {
                    field.set(model, cursor.getInt(index) != 0);
                } else if (type == float.class || type == Float.class) {
                    field.set(model, cursor.getFloat(index));
                } else if (type == double.class || type == Double.class) {
                    field.set(model, cursor.getDouble(index));
                } else {
                    field.set(model, cursor.getString(index));
                }
            }
            return (T) model;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot build " + mType.getName() + " from a row", e);
        }
    }

    private static String sqlType(Class<?> type) {
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == byte.class || type == Byte.class
                || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        } else if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        } else if (type == String.class) {
            return "TEXT";
        }
        // Only primitives, their boxes and String get a column type in this stub; ActiveAndroid
        // also maps other types such as char, byte[] and Model references (stored as the row id),
        // which throw here when the table is created.
        throw new IllegalArgumentException("Unsupported column type " + type.getName());
    }
}
