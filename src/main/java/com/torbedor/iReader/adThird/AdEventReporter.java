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

    public static void reportEvent(String bookId, int chapterId, String content) {
        LOG.D("event", "read book=" + bookId + " chapter=" + chapterId + " " + content);
    }

    public static void reportMenuOperation(String bookId, String type, String menu, String operation) {
        LOG.D("event", "menu " + menu + " " + operation + " book=" + bookId + " type=" + type);
    }

    public static void reportClickItem(String event, String page, String pageName, String content, String itemId) {
        LOG.D("event", event + " page=" + page + "/" + pageName + " content=" + content + " item=" + itemId);
    }

    public static void reportListenAndReadClick() {
        LOG.D("event", "listen_and_read_click");
    }

    public static void reportListenAndReadExposure() {
        LOG.D("event", "listen_and_read_expose");
    }

    public static void reportAddToShelf(int bookId, boolean added, String from) {
        LOG.D("event", "add_to_shelf book=" + bookId + " added=" + added + " from=" + from);
    }

    /** Reports a tap on the listening float in listen-and-read mode. */
    public static void report() {
        LOG.D("event", "listen_and_read_float_click");
    }

    public static void reportPageShow(String position, String pageName) {
        LOG.D("event", "page_show position=" + position + " page=" + pageName);
    }

    public static void reportClick(String event, String page, String content) {
        LOG.D("event", event + " page=" + page + " content=" + content);
    }
}
