// Stand-in for ActiveAndroid (no registry serves it): opens the SQLite database and runs its transactions.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Keeps one database file, "ActiveAndroid.db" in the app's databases dir. There is no manifest
 * metadata listing the models: each model's table is created on its first use (see TableInfo).
 */
public final class ActiveAndroid {
    private static final String TAG = "ActiveAndroid";
    private static final String DB_NAME = "ActiveAndroid.db";
    private static final int DB_VERSION = 1;

    private static SQLiteOpenHelper sHelper;
    private static boolean sLoggingEnabled;

    private ActiveAndroid() {
    }

    /**
     * Opens the database of this context's app. A later call (a new Application, as under a test
     * runner) replaces the helper of the earlier one.
     */
    public static synchronized void initialize(Context context) {
        if (sHelper != null) {
            sHelper.close();
        }
        sHelper = new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Tables are created on first use of their model.
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static void setLoggingEnabled(boolean enabled) {
        sLoggingEnabled = enabled;
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (sHelper == null) {
            throw new IllegalStateException("ActiveAndroid.initialize(Context) has not been called");
        }
        return sHelper.getWritableDatabase();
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

    /** Logs an SQL statement when logging is enabled. */
    public static void log(String sql) {
        if (sLoggingEnabled) {
            Log.v(TAG, sql);
        }
    }
}
