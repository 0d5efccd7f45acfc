/*
 * Holds static build identifiers and a network probe. CHANNEL_ID is read once, when the class
 * loads, while getNetworkType asks the system connectivity service on every call.
 */
package com.torbedor.iReader.app;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Device {
    /** The channel this build was published on: the host's, read from the APK. */
    public static String CHANNEL_ID = new com.torbedor.app.provider.HostProvider().getChannelId();
    /** The app's update (inner) version. */
    public static String APP_UPDATE_VERSION = "24532056";
    /** The app's id at its store. */
    public static String APP_ID = "10002";

    /** The active network's type (ConnectivityManager.TYPE_*), -1 with no network. */
    public static int getNetworkType() {
        ConnectivityManager manager = (ConnectivityManager) APP.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A network that exists but is not connected also gives -1, the same as having no network
        // at all.
        return info != null && info.isConnected() ? info.getType() : -1;
    }

    /** The network's type as the app counts it: -1 with no network. */
    public static int getNetType() {
        // Delegates unchanged, so both methods always agree.
        return getNetworkType();
    }
}
