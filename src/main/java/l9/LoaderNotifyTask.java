/*
 * Fetches the URL with NetUtil on a new thread. The listener is called on that same thread, with
 * the body on success or with onLoadFail when NetUtil returns null.
 */
package l9;

import com.torbedor.iReader.tools.NetUtil;

/**
 * Loads an address of the app's server on a worker thread and tells whether it answered.
 */
public class LoaderNotifyTask {
    public interface Listener {
        void onLoadSuccess(Object body);

        void onLoadFail();
    }

    private final String mUrl;
    private final Listener mListener;

    public LoaderNotifyTask(String url, Listener listener) {
        mUrl = url;
        mListener = listener;
    }

    public void start() {
        new Thread(() -> {
            String body = NetUtil.get(mUrl);
            if (body != null) {
                mListener.onLoadSuccess(body);
            } else {
                mListener.onLoadFail();
            }
        }, "loader").start();
    }
}
