// Stand-in for ActiveAndroid (no registry serves it): base class of a table row; save() inserts or updates it.
package com.activeandroid;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/**
 * A row of the subclass's @Table, its @Column fields mapped by reflection. The row id lives in
 * column "Id" (INTEGER PRIMARY KEY AUTOINCREMENT) and is null until the first save.
 */
public abstract class Model {
    Long mId;

    public Model() {
    }

    public final Long getId() {
        return mId;
    }

    /**
     * Inserts the row when it has no id yet and keeps the new id; otherwise updates the row with
     * this id. Returns the id.
     */
    public final Long save() {
        TableInfo tableInfo = TableInfo.get(getClass());
        SQLiteDatabase db = tableInfo.open();
        ContentValues values = tableInfo.toValues(this);
        if (mId == null) {
            ActiveAndroid.log("INSERT INTO " + tableInfo.getTableName() + " " + values);
            long rowId = db.insert(tableInfo.getTableName(), null, values);
            if (rowId != -1) {
                mId = rowId;
            }
        } else {
            ActiveAndroid.log("UPDATE " + tableInfo.getTableName() + " " + values + " WHERE "
                    + TableInfo.ID_NAME + "=" + mId);
            db.update(tableInfo.getTableName(), values, TableInfo.ID_NAME + "=?",
                    new String[]{String.valueOf(mId)});
        }
        return mId;
    }
}
