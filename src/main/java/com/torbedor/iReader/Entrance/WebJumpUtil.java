/*
 * Hands web and page addresses to PluginNavigator, which opens them. Each call passes a new empty
 * Bundle and returns the router's answer.
 */
package com.torbedor.iReader.Entrance;

import android.app.Activity;
import android.os.Bundle;

import com.torbedor.iReader.plugin.dync.PluginNavigator;

/**
 * Opens a web address of the app's pages.
 */
public class WebJumpUtil {
    /** Opens url through the router; newActivity asks for a screen of its own. */
    public static boolean openUrl(Activity activity, String url, boolean newActivity, boolean forResult) {
        // A result is asked for with request code 0, otherwise -1 is passed; newActivity goes
        // through unchanged.
        return PluginNavigator.openForResultNewActivity(activity, url, new Bundle(), forResult ? 0 : -1, newActivity);
    }

    /** Opens url through the router, over the screen in front. */
    public static boolean openUrl(Activity activity, String url) {
        return com.torbedor.iReader.plugin.dync.PluginNavigator.open(activity, url, new Bundle());
    }

    /** Opens the page that data names (a router address); newActivity is the router's choice here. */
    public static boolean openPage(Activity activity, String data, boolean newActivity) {
        // data is passed as the address unchanged.
        return com.torbedor.iReader.plugin.dync.PluginNavigator.open(activity, data, new Bundle());
    }
}
