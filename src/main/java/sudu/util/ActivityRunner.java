/*
 * The task is dropped for a null, finishing or destroyed Activity. Otherwise runOnUiThread runs it
 * at once when already on the UI thread, or posts it there. The check is made only when run is
 * called, not again when a posted task executes.
 */
package sudu.util;

import android.app.Activity;

/**
 * Runs work on an Activity's UI thread while the Activity is alive.
 */
public class ActivityRunner {
    public static void run(Activity activity, Runnable task) {
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            activity.runOnUiThread(task);
        }
    }
}
