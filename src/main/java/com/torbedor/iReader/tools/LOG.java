package com.torbedor.iReader.tools;

import android.util.Log;

/**
 * The app's logger.
 */
public class LOG {
    public static void D(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void E(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(Throwable t) {
        Log.e("LOG", Log.getStackTraceString(t));
    }
}
