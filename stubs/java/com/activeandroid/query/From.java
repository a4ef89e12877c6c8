// Stand-in for ActiveAndroid (no registry serves it): the FROM part of a Select or Delete, with where/orderBy/limit/offset.
package com.activeandroid.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builds "SELECT * FROM table" or "DELETE FROM table" plus the clauses given. The where
 * arguments are bound as selection arguments, never pasted into the SQL.
 */
public final class From {
    private final Class<? extends Model> mType;
    private final boolean mDelete;
    private String mWhere;
    private final List<Object> mArguments = new ArrayList<>();
    private String mOrderBy;
    private Integer mLimit;
    private Integer mOffset;

    From(Class<? extends Model> type, boolean delete) {
        mType = type;
        mDelete = delete;
    }

    /** A second call is joined to the first with AND. */
    public From where(String clause, Object... args) {
        mWhere = mWhere == null ? clause : "(" + mWhere + ") AND (" + clause + ")";
        if (args != null) {
            mArguments.addAll(Arrays.asList(args));
        }
        return this;
    }

    public From orderBy(String orderBy) {
        mOrderBy = orderBy;
        return this;
    }

    public From limit(int limit) {
        mLimit = limit;
        return this;
    }

    public From offset(int offset) {
        mOffset = offset;
        return this;
    }

    /** Runs the query: the matching rows for a Select, null for a Delete. */
    public <T extends Model> List<T> execute() {
        TableInfo tableInfo = TableInfo.get(mType);
        SQLiteDatabase db = tableInfo.open();
        String[] args = new String[mArguments.size()];
        for (int i = 0; i < args.length; i++) {
            Object arg = mArguments.get(i);
            args[i] = arg instanceof Boolean ? ((Boolean) arg ? "1" : "0") : String.valueOf(arg);
        }
        String sql = toSql(tableInfo);
        ActiveAndroid.log(sql + " " + Arrays.toString(args));
        if (mDelete) {
            db.execSQL(sql, args);
            return null;
        }
        List<T> result = new ArrayList<>();
        Cursor cursor = db.rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                result.add(tableInfo.<T>fromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /** Runs the Select with LIMIT 1: the first row, or null when none matches. */
    public <T extends Model> T executeSingle() {
        mLimit = 1;
        List<T> result = execute();
        return result == null || result.isEmpty() ? null : result.get(0);
    }

    private String toSql(TableInfo tableInfo) {
        StringBuilder sql = new StringBuilder(mDelete ? "DELETE FROM " : "SELECT * FROM ")
                .append(tableInfo.getTableName());
        if (mWhere != null) {
            sql.append(" WHERE ").append(mWhere);
        }
        if (mOrderBy != null) {
            sql.append(" ORDER BY ").append(mOrderBy);
        }
        if (mLimit != null) {
            sql.append(" LIMIT ").append(mLimit);
        }
        if (mOffset != null) {
            sql.append(" OFFSET ").append(mOffset);
        }
        return sql.toString();
    }
}
