package com.torbedor.iReader.tools;

import com.torbedor.iReader.DB.SPHelper;

/**
 * The A/B flags this install is in, as stored in the preferences.
 */
public class ABTestUtil {
    public static final String KEY_SHORT_PLAY = "ab_short_play";

    public static boolean isShortPlayEnabled() {
        return SPHelper.getInstance().getBoolean(KEY_SHORT_PLAY, true);
    }
}
