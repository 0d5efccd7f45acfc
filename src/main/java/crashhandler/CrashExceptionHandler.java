/*
 * CrashProtector calls onEvent first for every crash. It then calls either onCaughtException with
 * code 1, or onException followed by onUncaughtException.
 */
package crashhandler;

/**
 * The crash protector's handler: whether to take a crash, and what to do with it.
 */
public abstract class CrashExceptionHandler {
    public abstract boolean shouldHandle(Throwable t);

    public abstract void onCaughtException(Throwable t, int code);

    public abstract void onEvent();

    public abstract void onException(Throwable t);

    public abstract void onUncaughtException(Thread thread, Throwable e);
}
