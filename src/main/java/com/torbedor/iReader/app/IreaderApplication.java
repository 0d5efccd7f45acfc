/*
 * Boots the process. It records the singleton, builds a main-looper Handler, then runs the
 * start-up steps in a fixed order. Each step is wrapped in a ColdLaunchTrace begin and end pair,
 * nested inside one outer section for all of onCreate. Other code reaches the instance through
 * getInstance and posts UI work through runOnUiThread.
 */
package com.torbedor.iReader.app;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.dj.api.component.ui.ConstraintColor;
import com.dj.api.component.ui.EmptyUI;
import com.torbedor.iReader.app.api.ApiMgr;
import com.torbedor.iReader.app.constraint.ConstraintColorImpl;
import com.torbedor.iReader.ui.view.widget.DefaultEmptyUI;

/**
 * The app's Application: it holds the main-thread handler and runs the start-up steps, each timed by
 * {@link ColdLaunchTrace}.
 */
public class IreaderApplication extends Application {
    private static IreaderApplication sInstance;
    /** True from the process start until the launcher has opened the bookshelf once. */
    public static boolean isColdStart = true;

    private Handler mHandler;

    public static IreaderApplication getInstance() {
        return sInstance;
    }

    public Handler getHandler() {
        return mHandler;
    }

    public void runOnUiThread(Runnable runnable) {
        // On the main thread the runnable runs inline, before this method returns. On any other
        // thread it is queued on mHandler and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mHandler.post(runnable);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that code run by the later steps, such as PATH and DeviceInfor, can reach
        // the instance.
        sInstance = this;
        isColdStart = true;
        mHandler = new Handler(Looper.getMainLooper());
        // Comes before the steps that may read APP's context or resources.
        APP.init(this);
        // The trace belongs to this thread. Every begin below must be matched by an end, and the
        // last end closes Application.onCreate before the separator prints.
        ColdLaunchTrace trace = ColdLaunchTrace.getThreadLocal().get();
        trace.begin("Application.onCreate");
        trace.begin("WebUtils.handleMultiProcess");
        WebUtils.INSTANCE.handleMultiProcess(this, getProcessName());
        trace.end();
        ApiMgr.INSTANCE.set(ConstraintColor.class, new ConstraintColorImpl());
        ApiMgr.INSTANCE.set(EmptyUI.Factory.class, new DefaultEmptyUI.Factory());
        trace.begin("Providers.register");
        com.torbedor.utils.ContextUtils.init(this);
        com.torbedor.router.api.Providers.INSTANCE.register(new com.torbedor.app.provider.HostProvider());
        com.torbedor.router.api.Providers.INSTANCE.register(new com.torbedor.app.provider.HttpProvider());
        com.torbedor.router.api.Providers.INSTANCE.register(new com.torbedor.app.provider.LogProvider());
        trace.end();
        trace.begin("CrashGuard");
        // The same reporter receives both Java crash callbacks and native signal callbacks. setup
        // runs before install and signal registration.
        CrashReporter crashReporter = new CrashReporter();
        com.zy.crash.CrashGuard.Companion.setup(this, false);
        com.zy.crash.CrashGuard.Companion.install(this, crashReporter, false);
        // SIGSEGV, SIGABRT, SIGBUS, SIGFPE
        com.zy.crash.CrashGuard.Companion.registerSignals(new int[]{11, 6, 7, 8}, this, crashReporter);
        trace.end();
        trace.begin("AppForegroundTracker.init");
        AppForegroundTracker.getInstance().init(this);
        trace.end();
        trace.begin("PlatformConfig.loadPlatforms");
        sudu.platform.PlatformConfig.getInstance().loadPlatforms();
        trace.end();
        trace.begin("AdConfigManager.fetchConfig");
        // The ad config is fetched with the store id, not the package name.
        com.tapsdk.tapad.core.AdConfigManager.getInstance().fetchConfig(this, Device.APP_ID);
        trace.end();
        trace.begin("AdSdk holders");
        com.torbedor.iReader.adThird.BdAdManagerHolder.init(this);
        com.torbedor.iReader.adThird.TTAdManagerHolder.init(this);
        com.torbedor.iReader.adThird.KsAdManagerHolder.init(this);
        trace.end();
        trace.begin("Sls.initTechTrace");
        com.torbedor.sls.Sls.INSTANCE.initTechTrace(this);
        trace.end();
        trace.end();
        trace.printSeparator();
    }
}
