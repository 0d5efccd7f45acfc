/*
 * Forwards debug lines to Android's Log under the caller's tag.
 */
package cn.soldetix.sdk;

import android.util.Log;

/**
 * The task module's log.
 */
public class Logger {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
