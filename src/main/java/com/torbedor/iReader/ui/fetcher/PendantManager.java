/*
 * One shared instance fetches the pendant over HttpChannel and reports the result through a
 * listener. A volatile mLoading flag is shared between the calling thread and the response thread,
 * and it stops a second load from starting while one is under way. The response ends in one of
 * three outcomes: no body, a server code other than 0, or the body's pendant, which may be null.
 */
package com.torbedor.iReader.ui.fetcher;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.JsonHelper;
import com.torbedor.net.HttpChannel;

import org.json.JSONObject;

/**
 * Fetches the bookstore's pendant from the server, one fetch at a time.
 */
public class PendantManager {
    public interface PendantListener {
        /** The pendant to show; null when there is none. */
        void onPendantLoaded(PendantInfo pendant);

        void onFail(int errorCode, String message);
    }

    private static final PendantManager sInstance = new PendantManager();
    private volatile boolean mLoading;

    public static PendantManager getInstance() {
        return sInstance;
    }

    public boolean isLoading() {
        return mLoading;
    }

    public void setLoading(boolean loading) {
        mLoading = loading;
    }

    /** Fetches the pendant unless a fetch is under way; the listener hears on a worker thread. */
    public void load(PendantListener listener) {
        if (mLoading) {
            return;
        }
        mLoading = true;
        new HttpChannel((channel, type, body) -> {
            // Any channel event other than a body is reported, with the event type as the error
            // code.
            if (type != HttpChannel.EVENT_BODY) {
                listener.onFail(type, "no answer");
                return;
            }
            try {
                JSONObject json = new JSONObject((String) body);
                if (json.optInt("code", -1) != 0) {
                    listener.onFail(json.optInt("code", -1), json.optString("msg"));
                    return;
                }
                JSONObject pendant = json.optJSONObject("body");
                // mLoading is cleared only on this path, before the listener runs. setLoading is
                // the way to clear it from outside.
                mLoading = false;
                listener.onPendantLoaded(pendant == null ? null : JsonHelper.fromJson(pendant.toString(), PendantInfo.class));
            } catch (Exception e) {
                listener.onFail(-1, String.valueOf(e.getMessage()));
            }
        }).getUrlString(URL.appendURLParam(URL.URL_BASE_PHP + "/pendant"));
    }
}
