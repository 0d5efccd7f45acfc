/*
 * A single shared instance that writes debug messages to logcat under the "fee" tag.
 */
package ra;

import android.util.Log;

/**
 * The fee flow's debug log.
 */
public class DebugLog {
    private static final DebugLog sInstance = new DebugLog();

    public static DebugLog getInstance() {
        return sInstance;
    }

    public void log(String msg) {
        Log.d("fee", msg);
    }
}
