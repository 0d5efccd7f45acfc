package com.torbedor.iReader.DB;

import android.content.Context;
import android.content.SharedPreferences;

import com.torbedor.iReader.app.IreaderApplication;

/**
 * The app's preferences.
 */
public class SPHelper {
    private static final SPHelper sInstance = new SPHelper();

    public static SPHelper getInstance() {
        return sInstance;
    }

    private SharedPreferences prefs() {
        return IreaderApplication.getInstance().getSharedPreferences("ireader", Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public void setString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public void setBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }
}
