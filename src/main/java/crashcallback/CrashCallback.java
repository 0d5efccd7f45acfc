/*
 * Has the same five methods as CrashExceptionHandler, in interface form.
 */
package crashcallback;

/**
 * What the app does with a Java crash: whether it takes it (the app goes on), and the crash's events.
 */
public interface CrashCallback {
    boolean shouldHandle(Throwable t);

    void onCaughtException(Throwable t, int code);

    void onEvent();

    void onException(Throwable t);

    void onUncaughtException(Thread thread, Throwable e);
}
