package com.zy.np;

import android.app.Application;
import android.content.Context;

/**
 * Stand-in for the native signal catcher's callback (the native library can't be had): what the app does with a
 * caught signal or an ANR.
 */
public interface SignalHandler {
    boolean checkIsAnr(Application application);

    void handleAnr(Context context, String logcat);

    void handleCrash(Context context, int signo, String logcat);
}
