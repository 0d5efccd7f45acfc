package com.zy.np;

import android.app.Application;

/**
 * Stand-in for the native signal catcher (a .so that can't be had): it keeps the signals and the handler
 * registered; no native signal reaches it here.
 */
public class SignalController {
    private static int[] sSignals;
    private static SignalHandler sHandler;

    public static void register(int[] signals, Application application, SignalHandler handler) {
        sSignals = signals.clone();
        sHandler = handler;
    }

    /** The signals registered. */
    public static int[] signals() {
        return sSignals;
    }

    /** The handler registered (null before). */
    public static SignalHandler handler() {
        return sHandler;
    }
}
