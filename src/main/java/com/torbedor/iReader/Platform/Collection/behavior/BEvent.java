package com.torbedor.iReader.Platform.Collection.behavior;

import com.torbedor.iReader.tools.LOG;

import java.util.Map;

/**
 * The app's behaviour events (click and page statistics).
 */
public class BEvent {
    public static void event(String id) {
        LOG.D("BEvent", id);
    }

    public static void event(String id, Map<String, String> params) {
        LOG.D("BEvent", id + " " + params);
    }

    public static void clickEvent(Map<String, String> params, boolean immediately, Object extra) {
        LOG.D("BEvent", "click " + params);
    }
}
