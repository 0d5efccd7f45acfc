/*
 * A thin pass-through to android.util.Log.d, using the caller's own tag.
 */
package util;

import android.util.Log;

public class DebugLog {
    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
