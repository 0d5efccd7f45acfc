package com.torbedor.iReader.DB;

import android.content.Context;

import com.torbedor.iReader.app.IreaderApplication;

/**
 * The app's lasting key-value store for feature state.
 */
public class KeyValueStore {
    private static final KeyValueStore sInstance = new KeyValueStore();

    public static KeyValueStore getInstance() {
        return sInstance;
    }

    public String getString(String key, String defValue) {
        return IreaderApplication.getInstance().getSharedPreferences("kv_store", Context.MODE_PRIVATE).getString(key, defValue);
    }

    public void setString(String key, String value) {
        IreaderApplication.getInstance().getSharedPreferences("kv_store", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
