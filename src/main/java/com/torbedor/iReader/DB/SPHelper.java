/*
 * Wraps Android SharedPreferences for typed reads and writes by key. The shared instance uses the
 * file ireader, and subclasses name their own file through the protected constructor. The
 * preferences are fetched from the current Application on every call rather than held. The
 * constructor only stores the file name, so instances can be built as statics before any Context
 * is used.
 */
package com.torbedor.iReader.DB;

import android.content.Context;
import android.content.SharedPreferences;

import com.torbedor.iReader.app.IreaderApplication;

/**
 * The app's preferences.
 */
public class SPHelper {
    private static final SPHelper sInstance = new SPHelper("ireader");
    private final String mFile;

    public static SPHelper getInstance() {
        return sInstance;
    }

    /** The preferences kept in the file named so. */
    protected SPHelper(String file) {
        mFile = file;
    }

    private SharedPreferences prefs() {
        // MODE_PRIVATE keeps the file to this app.
        return IreaderApplication.getInstance().getSharedPreferences(mFile, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public void setString(String key, String value) {
        // apply updates memory at once and writes to disk in the background. A read right after
        // sees the new value, but nothing is reported if the disk write fails.
        prefs().edit().putString(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public void setInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    /** Whether the readers' ideas show in the text. */
    public boolean getIdeaSwitch() {
        // The ideas show until the user turns them off.
        return getBoolean("idea_switch", true);
    }

    public void setIdeaSwitch(boolean show) {
        setBoolean("idea_switch", show);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public void setBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public void setLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }
}
