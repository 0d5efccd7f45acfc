/*
 * Reads A/B switches from SPHelper preferences. Each getter names its key and the value used when
 * that key has never been written.
 */
package com.torbedor.iReader.tools;

import com.torbedor.iReader.DB.SPHelper;

/**
 * The A/B flags this install is in, as stored in the preferences.
 */
public class ABTestUtil {
    /**
     * This feature is on when the key is unset.
     */
    public static final String KEY_SHORT_PLAY = "ab_short_play";

    public static final String KEY_LISTEN_AND_READ = "ab_listen_and_read";

    public static boolean isListenAndReadEnable() {
        return SPHelper.getInstance().getBoolean(KEY_LISTEN_AND_READ, true);
    }

    public static boolean isShortPlayEnabled() {
        return SPHelper.getInstance().getBoolean(KEY_SHORT_PLAY, true);
    }

    /** Whether reading earns coins for this install. */
    public static boolean isReadCoinEnabled() {
        // Off unless the preference was stored as true.
        return SPHelper.getInstance().getBoolean("ab_read_coin", false);
    }

    /** The value of an A/B flag ("" when unset). */
    public static String getValue(String key) {
        // The prefix is added here, so getValue("x") reads preference "ab_x".
        return SPHelper.getInstance().getString("ab_" + key, "");
    }
}
