/*
 * Turns crash callbacks from two interfaces into traces for SlsTechTraceReporter. Java crashes and
 * native signals become an ErrorTechTrace under "crash", marked caught, uncaught or native, and
 * ANRs become a CommonTechTrace under "anr". shouldHandle always answers true, so every throwable
 * offered is claimed, while onEvent and onException do nothing.
 */
package com.torbedor.iReader.app;

import android.content.Context;
import android.util.Log;

import com.torbedor.app.tech.trace.SlsTechTraceReporter;
import com.torbedor.sls.CommonTechTrace;
import com.torbedor.sls.ErrorTechTrace;
import com.zy.cp.cpp.NativeCrashCallback;

import crashcallback.CrashCallback;

/**
 * The app's crash reporter: each crash (Java or native) and ANR goes to the log service as a trace. A worker
 * thread's crash is taken (the app goes on); the main thread's is not.
 */
public class CrashReporter implements CrashCallback, NativeCrashCallback {
    @Override
    public boolean shouldHandle(Throwable t) {
        return true;
    }

    @Override
    public void onCaughtException(Throwable t, int code) {
        SlsTechTraceReporter.INSTANCE.report(new ErrorTechTrace("crash", "caught", Log.getStackTraceString(t), code));
    }

    @Override
    public void onEvent() {
    }

    @Override
    public void onException(Throwable t) {
    }

    @Override
    public void onUncaughtException(Thread thread, Throwable e) {
        // An uncaught crash carries no code of its own, so -1 fills the code slot.
        SlsTechTraceReporter.INSTANCE.report(new ErrorTechTrace("crash", "uncaught", Log.getStackTraceString(e), -1));
    }

    @Override
    public void handleCrash(Context context, int signo, String crashMark) {
        // The signal number goes in the code slot, and the native side's crash mark takes the
        // place of a Java stack text.
        SlsTechTraceReporter.INSTANCE.report(new ErrorTechTrace("crash", "native", crashMark, signo));
    }

    @Override
    public void handleAnr(Context context, String anrMark) {
        SlsTechTraceReporter.INSTANCE.report(new CommonTechTrace("anr", "native", anrMark, 0, 1));
    }
}
