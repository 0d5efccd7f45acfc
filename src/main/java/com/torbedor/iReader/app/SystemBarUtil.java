/*
 * Hides an Activity's navigation bar by adding flags to its decor view's system UI visibility.
 */
package com.torbedor.iReader.app;

import android.app.Activity;
import android.view.View;

/**
 * The system status and navigation bars of an Activity.
 */
public class SystemBarUtil {
    /** Hides the navigation bar (it comes back on a swipe). */
    public static void closeNavigationBar(Activity activity) {
        if (activity == null) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        // OR-ing keeps any flags already set. The sticky immersive flag lets a swipe show the bar
        // only briefly before it hides again.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
