package com.torbedor.iReader.adThird;

import com.torbedor.iReader.tools.LOG;

import org.json.JSONObject;

/**
 * Reports the app's behaviour events.
 */
public class AdEventReporter {
    public static void reportEvent(String event, JSONObject properties) {
        LOG.D("event", event + " " + properties);
    }

    public static void reportPageShow(String position, String pageName) {
        LOG.D("event", "page_show position=" + position + " page=" + pageName);
    }

    public static void reportClick(String event, String page, String content) {
        LOG.D("event", event + " page=" + page + " content=" + content);
    }
}
