/*
 * Each order sends its request on a new thread and posts the result to the main thread. A shared
 * counter numbers the orders, so only the latest order that was not cancelled is reported. A
 * failed request or an answer that does not parse reports not paid.
 */
package o8;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.NetUtil;

import org.json.JSONObject;

import u9.DrmUpdateListener;
import u9.DrmUpdateResult;

/**
 * Buys chapters of serialized books through the app's server. A chapter counts as bought only when the server's
 * answer says it is paid.
 */
public class DrmOrderManager {
    private static final DrmOrderManager sInstance = new DrmOrderManager();
    /**
     * Raised by each new order and by each cancel, and compared on the main thread when an answer
     * arrives.
     */
    private volatile int mOrder;

    public static DrmOrderManager getInstance() {
        return sInstance;
    }

    /** Cancels the order under way: its answer is no longer told. */
    public static class ProgressListener implements APP.ProgressDialogCancelListener {
        @Override
        public void onCancel(Object parent) {
            sInstance.mOrder++;
        }
    }

    /** Orders the chapter; the listener is told on the main thread. */
    public void buyChapter(int bookId, int chapterId, DrmUpdateListener listener, boolean freeBookDefault, boolean arriveLock) {
        // Example: order A takes 5. A later order or a cancel makes the counter 6, so A's answer
        // is dropped.
        int order = ++mOrder;
        new Thread(() -> {
            String answer = NetUtil.get(URL.URL_BASE_PHP + "/order/chapter?bookId=" + bookId + "&chapterId=" + chapterId);
            boolean paid = false;
            try {
                paid = answer != null && new JSONObject(answer).optBoolean("paid");
            } catch (Exception e) {
                com.torbedor.iReader.tools.LOG.e(e);
            }
            // Copied into an effectively final local so the lambda can capture it.
            boolean ok = paid;
            IreaderApplication.getInstance().runOnUiThread(() -> {
                if (order == mOrder) {
                    listener.update(new DrmUpdateResult(bookId, chapterId), ok, null);
                }
            });
        }, "chapter order").start();
    }
}
