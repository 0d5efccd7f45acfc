/*
 * A static gateway to the running Application, filled by init. It tracks the resumed Activity
 * through lifecycle callbacks and uses it for dialogs, web-view timers and message routing.
 * Messages go to that Activity's handler when it is an ActivityBase, and to the application
 * handler otherwise. Toasts and dialog hiding are posted to the UI thread, so they can be called
 * from any thread. Most methods read sApplication directly, so they need init to have run first.
 */
package com.torbedor.iReader.app;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.widget.Toast;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.torbedor.iReader.app.ui.ActivityBase;

/**
 * The static facade over the running app: its context, the Activity in front, its strings, and the messages sent
 * to the screen in front.
 */
public class APP {
    /** The last word searched for. */
    public static String mSearchKey;
    /** When the last reward video for downloads was watched (ms), 0 for never. */
    public static long mWatchVIDEODownLoadTime;
    /** Whether the book circle (comments) is turned off by the server's config. */
    public static boolean closeCircleConfig;
    /**
     * At most one progress dialog is kept, and each show first closes the previous one.
     */
    private static ProgressDialog sProgressDialog;

    /** Told when the user cancels a progress dialog. */
    public interface ProgressDialogCancelListener {
        void onCancel(Object msg);
    }

    private static Application sApplication;
    /**
     * The last resumed Activity. It stays set through pause and stop and is cleared only when that
     * same Activity is destroyed, so it may be a stopped one in the background.
     */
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
                // It is set on resume rather than on create, so it names the Activity most
                // recently brought to the front.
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
                // The identity check keeps an older Activity's destruction from clearing a newer
                // one.
                if (sCurrActivity == activity) {
                    sCurrActivity = null;
                }
            }
        });
    }

    public static Activity getCurrActivity() {
        return sCurrActivity;
    }

    public static android.content.res.Resources getResources() {
        return sApplication.getResources();
    }

    public static Context getAppContext() {
        return sApplication;
    }

    public static String getString(int resId) {
        return sApplication.getString(resId);
    }

    /** Shows a toast (from any thread). */
    public static void showToast(String text) {
        IreaderApplication.getInstance().runOnUiThread(() -> Toast.makeText(sApplication, text, Toast.LENGTH_SHORT).show());
    }

    public static void showToast(int resId) {
        showToast(getString(resId));
    }

    /** Shows a cancelable progress dialog over the Activity in front; cancelling tells the listener, with msg. */
    public static void showProgressDialog(String text, ProgressDialogCancelListener listener, Object msg) {
        hideProgressDialog();
        // With no Activity in front, or a finishing one, no dialog is shown and the listener never
        // fires.
        if (sCurrActivity == null || sCurrActivity.isFinishing()) {
            return;
        }
        sProgressDialog = new ProgressDialog(sCurrActivity);
        sProgressDialog.setMessage(text);
        sProgressDialog.setCancelable(true);
        if (listener != null) {
            // The listener hears only a cancel (back or a tap outside), not a dismissal by
            // hideProgressDialog.
            sProgressDialog.setOnCancelListener(dialog -> listener.onCancel(msg));
        }
        sProgressDialog.show();
    }

    /** Closes the progress dialog (from any thread). */
    public static void hideProgressDialog() {
        IreaderApplication.getInstance().runOnUiThread(() -> {
            if (sProgressDialog != null) {
                sProgressDialog.dismiss();
                sProgressDialog = null;
            }
        });
    }

    public static void showProgressDialog(Activity activity, String text, ProgressDialogCancelListener listener) {
        // The dialog is shown only if the given Activity is the one in front; otherwise nothing
        // happens. The cancel message is always null here.
        if (activity == sCurrActivity) {
            showProgressDialog(text, listener, null);
        }
    }

    /** The handler of the screen in front, which hands each message to that screen. */
    public static Handler getCurrHandler() {
        // With no Activity in front, or one not derived from ActivityBase, the application's
        // handler takes the message.
        if (sCurrActivity instanceof ActivityBase) {
            return ((ActivityBase) sCurrActivity).getHandler();
        }
        return IreaderApplication.getInstance().getHandler();
    }

    public static void removeMessage(int what) {
        getCurrHandler().removeMessages(what);
    }

    public static void sendEmptyMessage(int what) {
        getCurrHandler().sendEmptyMessage(what);
    }

    public static void sendMessage(int what, int arg1, int arg2) {
        Handler handler = getCurrHandler();
        handler.sendMessage(handler.obtainMessage(what, arg1, arg2));
    }

    public static void sendMessage(int what, Bundle data, int arg1) {
        Handler handler = getCurrHandler();
        // This overload fixes arg2 at 0 and carries the Bundle in the message's data.
        Message message = handler.obtainMessage(what, arg1, 0);
        message.setData(data);
        handler.sendMessage(message);
    }

    public static void sendMessage(Message message) {
        getCurrHandler().sendMessage(message);
    }

    /** A dialog over the screen in front: its buttons are the texts of btnArrayRes, the first one answering 11. */
    public static void showDialog(String title, String msg, int btnArrayRes, com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener listener, Object extra) {
        // Only an ActivityBase can show the dialog; otherwise nothing appears and the listener is
        // never called.
        if (sCurrActivity instanceof ActivityBase) {
            com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController controller = ((ActivityBase) sCurrActivity).getAlertDialogController();
            controller.showDialog(sCurrActivity, msg, title, btnArrayRes, true);
            controller.setListenerResult(listener);
        }
    }

    /** Whether the app is in the foreground. */
    public static volatile boolean sIsForeground;
    /** The time the app spent away before its last hot start (ms). */
    public static long sLastHotLaunchGap;

    public static boolean isInited() {
        return sApplication != null;
    }

    /** The web pages' timers (process-wide) run again. */
    public static void resumeWebViewTimers() {
        // WebView timers are process-wide, so pausing or resuming through any one WebView affects
        // all of them, and finding the first one is enough.
        android.webkit.WebView web = findWebView();
        if (web != null) {
            web.resumeTimers();
        }
    }

    /** The web pages' timers stop while the app is in the background. */
    public static void pauseWebViewTimers() {
        android.webkit.WebView web = findWebView();
        if (web != null) {
            web.pauseTimers();
        }
    }

    private static android.webkit.WebView findWebView() {
        // A breadth-first walk from the front Activity's decor view. It returns the first WebView
        // met, or null if there is none or no Activity is in front.
        java.util.ArrayDeque<android.view.View> views = new java.util.ArrayDeque<>();
        if (sCurrActivity != null) {
            views.add(sCurrActivity.getWindow().getDecorView());
        }
        while (!views.isEmpty()) {
            android.view.View view = views.poll();
            if (view instanceof android.webkit.WebView) {
                return (android.webkit.WebView) view;
            }
            // The loop condition checks for a ViewGroup on each turn, so leaf views add nothing.
            for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                views.add(((android.view.ViewGroup) view).getChildAt(i));
            }
        }
        return null;
    }

    /** An Activity resumed gap ms after the app's last Activity event: a hot start when the app was away. */
    public static void onHotLauncher(Activity activity, long gap) {
        // On a cold start the gap is not kept; only hot starts record it and log it.
        if (!IreaderApplication.isColdStart) {
            sLastHotLaunchGap = gap;
            com.torbedor.iReader.tools.LOG.D("HotLaunch", activity.getClass().getSimpleName() + " after " + gap + " ms");
        }
    }
}
