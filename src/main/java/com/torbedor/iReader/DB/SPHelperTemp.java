package com.torbedor.iReader.DB;

import android.content.Context;
import android.content.SharedPreferences;

import com.torbedor.iReader.app.IreaderApplication;

/**
 * Preferences of passing states (hints shown, entries tapped), kept apart from the settings.
 */
public class SPHelperTemp {
    private static final SPHelperTemp sInstance = new SPHelperTemp();

    public static SPHelperTemp getInstance() {
        return sInstance;
    }

    private SharedPreferences prefs() {
        return IreaderApplication.getInstance().getSharedPreferences("ireader_temp", Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public void setBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }
}
