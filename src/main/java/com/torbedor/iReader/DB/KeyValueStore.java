/*
 * One shared SPHelper over its own preferences file, kv_store, keeping feature state apart from
 * the main settings.
 */
package com.torbedor.iReader.DB;

/**
 * The app's lasting key-value store for feature state.
 */
public class KeyValueStore extends SPHelper {
    private static final KeyValueStore sInstance = new KeyValueStore();

    public static KeyValueStore getInstance() {
        return sInstance;
    }

    private KeyValueStore() {
        super("kv_store");
    }
}
