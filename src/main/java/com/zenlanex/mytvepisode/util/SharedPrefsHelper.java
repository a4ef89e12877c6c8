/*
 * Single wrapper around one private SharedPreferences file, used by other helpers to read and
 * write settings and Couchbase document ids. Every write is saved with commit, so the value is on
 * disk when the call returns. Missing keys read as an empty string, zero, the caller's default, or
 * an empty set.
 */
package com.zenlanex.mytvepisode.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class SharedPrefsHelper {

    private static final String PREFS_NAME = "MteSharedPrefName";
    private static SharedPrefsHelper instance;
    private SharedPreferences prefs;

    private SharedPrefsHelper(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, android.content.Context.MODE_PRIVATE);
    }

    /**
     * The Context from the first call opens the preferences; later contexts are ignored.
     */
    public static SharedPrefsHelper getInstance(Context context) {
        if (instance == null) {
            instance = new SharedPrefsHelper(context);
        }
        return instance;
    }

    public void putString(String key, String val) {
        prefs.edit().putString(key, val).commit();
    }

    public String getString(String key) {
        // An empty string stands for "not set", and CouchBaseLiteHelper.initDocument checks for it
        // to decide whether to create a document.
        return prefs.getString(key, "");
    }

    public void putInt(String key, int val) {
        prefs.edit().putInt(key, val).commit();
    }

    public int getInt(String key) {
        return prefs.getInt(key, 0);
    }

    public void putBoolean(String key, boolean val) {
        prefs.edit().putBoolean(key, val).commit();
    }

    public boolean getBoolean(String key, boolean defaultVal) {
        return prefs.getBoolean(key, defaultVal);
    }

    public void putStringSet(String key, Set<String> val) {
        prefs.edit().putStringSet(key, val).commit();
    }

    public Set<String> getStringSet(String key) {
        // Returns a copy, because Android does not allow changes to the set returned by
        // getStringSet. Callers may then change the copy freely.
        return new HashSet<>(prefs.getStringSet(key, new HashSet<>()));
    }
}
