/*
 * Maps the active network to one of three strings. Any connected network that isn't Wi-Fi, such as
 * Ethernet, is reported as "MOBILE".
 */
package com.torbedor.analytics.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The network in use: "WIFI", "MOBILE", or "NULL" with none.
 */
public class NetworkUtils {
    public static String networkType(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NULL";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
    }
}
