/*
 * Holds the task module's shared, mutable statics: four endpoint addresses built on
 * URL.URL_BASE_PHP when the class loads, the reward unit text, and one listener that the host sets
 * and the module reads back. configWebView and attachWebView prepare a web view for task pages.
 */
package cn.soldetix.sdk;

import android.app.Activity;
import android.webkit.WebView;

import com.torbedor.iReader.app.URL;

/**
 * The task module's entry: the task server's addresses (on the app's server), the reward's unit, the web view's
 * settings, and the host's listener of task events.
 */
public class TaskHelper {
    public interface TaskListener {
        void onTaskStart(String url, TaskType type);

        void onJumpApp(String url, TaskType type);
    }

    /**
     * These addresses are public and not final, so they can be reassigned at run time; the base is
     * read only once, when the class loads.
     */
    public static String detailUrl = URL.URL_BASE_PHP + "/kkz/detail";
    public static String startUrl = URL.URL_BASE_PHP + "/kkz/start";
    public static String progressUrl = URL.URL_BASE_PHP + "/kkz/progress";
    public static String exitUrl = URL.URL_BASE_PHP + "/kkz/exit";
    public static String rewardUnit = "分钟";
    private static TaskListener sTaskListener;

    public static TaskListener getTaskListener() {
        return sTaskListener;
    }

    public static void setTaskListener(TaskListener listener) {
        // Only one listener is held; setting a new one replaces the old, and setting null clears
        // it.
        sTaskListener = listener;
    }

    public static void configWebView(WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
    }

    /** The page's web view keeps its Activity's window (nothing more to attach here). */
    public static void attachWebView(Activity activity, WebView webView) {
        webView.setKeepScreenOn(true);
    }
}
