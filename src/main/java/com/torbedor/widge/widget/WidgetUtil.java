/*
 * Widget helpers: the refresh interval, a behavior event carrying the number of reading widgets
 * placed, and a check of the device maker.
 */
package com.torbedor.widge.widget;

import android.os.Build;

public class WidgetUtil {
    /** How often the home-screen widgets are refreshed while the app is in the background (ms). */
    public static final long AUTO_UPDATE_DURATION = 30 * 60 * 1000L;

    /** Reports whether the reading widget is on the home screen. */
    public static void eventWidgetState() {
        android.content.Context context = com.torbedor.iReader.app.APP.getAppContext();
        int[] ids = android.appwidget.AppWidgetManager.getInstance(context)
                .getAppWidgetIds(new android.content.ComponentName(context, ReadAppWidget.class));
        java.util.HashMap<String, String> params = new java.util.HashMap<>();
        // The count is sent as a string, and it is 0 when the system gives no ids.
        params.put("count", String.valueOf(ids == null ? 0 : ids.length));
        com.torbedor.iReader.Platform.Collection.behavior.BEvent.event("widget_state", params);
    }

    public static boolean isHuaWei() {
        // Matches either of two manufacturer names, ignoring case.
        return "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER) || "HONOR".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
