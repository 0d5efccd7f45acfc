/*
 * Installs a default uncaught-exception handler that wraps the one set before it. Debug mode, kept
 * in a static flag, turns off swallowing, so every crash reaches the previous handler.
 */
package crashhandler;

import android.content.Context;
import android.os.Looper;

/**
 * Keeps the app alive through the crashes its handler takes: a crash of a worker thread that the handler takes
 * is caught (code 1) and that thread ends; any other goes to the handler, then to the system as before.
 */
public class CrashProtector {
    private static boolean sDebug;

    public static void setup(Context context, boolean debug) {
        sDebug = debug;
    }

    public static void install(Context context, CrashExceptionHandler handler, boolean debug) {
        sDebug = debug;
        // Captured before it is replaced, so crashes the handler does not take still reach it and
        // end the process as usual.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            handler.onEvent();
            // A main-thread crash is never swallowed, because its message loop has already ended.
            if (thread != Looper.getMainLooper().getThread() && !sDebug && handler.shouldHandle(e)) {
                handler.onCaughtException(e, 1);
                return;
            }
            handler.onException(e);
            handler.onUncaughtException(thread, e);
            if (previous != null) {
                previous.uncaughtException(thread, e);
            }
        });
    }
}
