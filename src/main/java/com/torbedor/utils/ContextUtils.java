/*
 * getContext returns null until init has run. init stores the application context, not the one
 * passed in, so no activity is kept alive.
 */
package com.torbedor.utils;

import android.content.Context;

/**
 * The application's context for code with no context of its own; the Application sets it at start.
 */
public class ContextUtils {
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}
