// Stand-in for Couchbase Lite 1.x (no registry serves it): opens databases kept as JSON files under filesDir/couchbase.
package com.couchbase.lite;

import com.couchbase.lite.android.AndroidContext;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Each database is the directory filesDir/couchbase/name, one JSON file per document, so the data
 * outlives the Manager.
 */
public class Manager {
    public static final ManagerOptions DEFAULT_OPTIONS = new ManagerOptions();

    private final File directory;
    private final Map<String, Database> databases = new HashMap<>();

    public Manager(AndroidContext context, ManagerOptions options) throws IOException {
        directory = new File(context.getFilesDir(), "couchbase");
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("Cannot create directory " + directory);
        }
    }

    /** Opens the database with this name, creating it when it does not exist yet. */
    public synchronized Database getDatabase(String name) throws CouchbaseLiteException {
        if (name == null || name.isEmpty()) {
            throw new CouchbaseLiteException("Invalid database name: " + name);
        }
        Database database = databases.get(name);
        if (database == null) {
            File databaseDirectory = new File(directory, name);
            if (!databaseDirectory.isDirectory() && !databaseDirectory.mkdirs()) {
                throw new CouchbaseLiteException("Cannot create database directory " + databaseDirectory);
            }
            database = new Database(databaseDirectory);
            databases.put(name, database);
        }
        return database;
    }
}
