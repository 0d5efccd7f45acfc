/*
 * Small helpers for the main page: analytics events are only written to the log, tab names map to
 * indexes, and privacy consent is read from preferences.
 */
package com.torbedor.iReader.plugin;

import java.util.Arrays;
import java.util.List;

/**
 * The main page's tabs.
 */
public class MineRely {
    private static final List<String> TABS = Arrays.asList("bookshelf", "bookstore", "discover", "mine");

    /** Reports an analytics event. */
    public static void sensorsTrack(String event, org.json.JSONObject properties) {
        com.torbedor.iReader.tools.LOG.D("sensors", event + " " + properties);
    }

    /** The index of the named tab; the first tab for an unknown name. */
    public static int parseTabIndex(String tab) {
        // indexOf gives -1 for an unknown name or null, which is raised to 0: "discover" gives 2,
        // "shop" gives 0.
        return Math.max(TABS.indexOf(tab), 0);
    }

    /** Whether the user accepted the privacy policy and the user agreement. */
    public static boolean isAllowPrivacyAndAgreement() {
        return com.torbedor.iReader.DB.SPHelper.getInstance().getBoolean("privacy_agreement", false);
    }
}
