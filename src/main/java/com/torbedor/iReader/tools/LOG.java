/*
 * Thin wrappers over android.util.Log. The upper-case forms take the caller's tag. The lower-case
 * e forms log a Throwable's stack under the fixed tag "LOG". The APM_ forms put "APM_" in front of
 * the tag, so tag "Boot" is logged as "APM_Boot".
 */
package com.torbedor.iReader.tools;

import android.util.Log;

/**
 * The app's logger. The APM_ forms are the performance-monitoring channel.
 */
public class LOG {
    public static void D(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void I(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void E(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(Throwable t) {
        Log.e("LOG", Log.getStackTraceString(t));
    }

    public static void e(String msg, Throwable t) {
        // The message and the stack are joined with no separator.
        Log.e("LOG", msg + Log.getStackTraceString(t));
    }

    public static void APM_D(String tag, String msg) {
        Log.d("APM_" + tag, msg);
    }

    public static void APM_I(String tag, String msg) {
        Log.i("APM_" + tag, msg);
    }

    public static void APM_W(String tag, String msg) {
        Log.w("APM_" + tag, msg);
    }

    /** A message's importance. */
    public enum LEVEL { DEBUG, INFO, WARN, ERROR }

    public static void W(String tag, String msg) {
        Log.w(tag, msg);
    }

    /** Errors from here on are logged with their stack (the error monitor). */
    public static void enableErrMonitor() {
        // Writes one error entry under "LOG" whose stack is the stack of this call. The method
        // keeps no state.
        Log.e("LOG", "error monitor on", new Throwable());
    }
}
