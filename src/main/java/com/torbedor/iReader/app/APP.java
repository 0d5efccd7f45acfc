package com.torbedor.iReader.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * The static facade over the running app: its context, the Activity in front, its strings.
 */
public class APP {
    private static Application sApplication;
    private static Activity sCurrActivity;

    /** Called once by the Application: keeps it and follows which Activity is in front. */
    static void init(Application application) {
        sApplication = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                sCurrActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (sCurrActivity == activity) {
                    sCurrActivity = null;
                }
            }
        });
    }

    public static Activity getCurrActivity() {
        return sCurrActivity;
    }

    public static String getString(int resId) {
        return sApplication.getString(resId);
    }
}
