/*
 * Turns the app's reading, menu, shelf, page and click events into flat string maps and hands each
 * one to BEvent, under a fixed or a given event name. A private helper builds the maps from
 * alternating key and value arguments. The JSON overload copies every top-level property as text.
 */
package com.torbedor.iReader.adThird;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Reports the app's behaviour events: each goes to the event collection through {@link BEvent}.
 */
public class AdEventReporter {
    /**
     * Arguments come in key, value pairs. For example, ("a","1","b","2") gives {a=1, b=2}. An odd
     * count throws ArrayIndexOutOfBoundsException on the last key, and a repeated key keeps its
     * last value.
     */
    private static Map<String, String> params(String... keysAndValues) {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return params;
    }

    public static void reportEvent(String event, JSONObject properties) {
        Map<String, String> params = new HashMap<>();
        for (Iterator<String> keys = properties.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // String.valueOf writes JSON null as "null" and nested objects or arrays as their JSON
            // text.
            params.put(key, String.valueOf(properties.opt(key)));
        }
        BEvent.event(event, params);
    }

    public static void reportEvent(String bookId, int chapterId, String content) {
        BEvent.event("read_operation", params("book_id", bookId, "chapter_id", String.valueOf(chapterId), "content", content));
    }

    public static void reportMenuOperation(String bookId, String type, String menu, String operation) {
        BEvent.event("menu_operation", params("book_id", bookId, "type", type, "menu", menu, "operation", operation));
    }

    public static void reportClickItem(String event, String page, String pageName, String content, String itemId) {
        BEvent.event(event, params("page", page, "page_name", pageName, "content", content, "item_id", itemId));
    }

    public static void reportListenAndReadClick() {
        BEvent.event("listen_and_read_click");
    }

    public static void reportListenAndReadExposure() {
        BEvent.event("listen_and_read_expose");
    }

    public static void reportAddToShelf(int bookId, boolean added, String from) {
        // Values go as text, so book 42 added from "x" sends book_id=42, added=true, from=x.
        BEvent.event("add_to_shelf", params("book_id", String.valueOf(bookId), "added", String.valueOf(added), "from", from));
    }

    /** Reports a tap on the listening float in listen-and-read mode. */
    public static void reportListenAndReadFloatClick() {
        BEvent.event("listen_and_read_float_click");
    }

    public static void reportPageShow(String position, String pageName) {
        BEvent.event("page_show", params("position", position, "page_name", pageName));
    }

    public static void reportClick(String event, String page, String content) {
        BEvent.event(event, params("page", page, "content", content));
    }
}
