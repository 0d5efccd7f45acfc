/*
 * Turns app behaviour into KafkaEvent objects of type behavior, each with an id and string
 * parameters, and sends each one as it is built. The click and show helpers use fixed ids; their
 * immediately and extra arguments are not read.
 */
package com.torbedor.iReader.Platform.Collection.behavior;

import android.content.Context;

import com.torbedor.iReader.Platform.Collection.behavior.repair.KafkaEvent;
import com.torbedor.iReader.app.APP;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's behaviour events (click and page statistics), sent to the event collection as behaviour topics.
 */
public class BEvent {
    public static Context getAppContext() {
        return APP.getAppContext();
    }

    public static void event(String id) {
        // A fresh empty map, so an event without parameters still carries a map.
        event(id, new HashMap<>());
    }

    public static void event(String id, Map<String, String> params) {
        new KafkaEvent("behavior", id, params).send();
    }

    public static void clickEvent(Map<String, String> params, boolean immediately, Object extra) {
        event("click", params);
    }

    public static void showEvent(Map<String, String> params, boolean immediately, Object extra) {
        event("show", params);
    }

    /** The app went to the background. */
    public static void onApplicationBackground() {
        event("background");
    }
}
