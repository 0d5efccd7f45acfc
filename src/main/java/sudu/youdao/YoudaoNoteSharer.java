/*
 * Sends note-creation and user-info requests over HttpChannel using an OAuthToken and a consumer
 * key, and reports outcomes through the single YoudaoCallback set with setCallback. Each request
 * method first checks the token; a missing or invalid token triggers onAuthResult(true) with no
 * network call. Responses arrive in an event listener: a body event calls onSuccess, and an HTTP
 * error with status 500 is decoded by parseErrorCode. Selected error codes report
 * onAuthResult(true), and other failures report onAuthResult(false). The callback field is read
 * when each event arrives, so replacing it also affects requests already in flight.
 */
package sudu.youdao;

import android.os.Bundle;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.thirdplatform.oauth2.OAuthToken;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpErrorResult;
import com.torbedor.net.OnHttpEventListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class YoudaoNoteSharer {

    private static final String NOTE_CREATE_URL = URL.URL_YOUDAO_NOTE + "/yws/open/note/create.json";
    private static final String USER_INFO_URL = URL.URL_YOUDAO_NOTE + "/yws/open/user/get.json";

    private String consumerKey;
    private OAuthToken auth;
    private YoudaoCallback callback;

    public YoudaoNoteSharer(OAuthToken auth, String consumerKey) {
        this.auth = auth;
        this.consumerKey = consumerKey;
    }

    /**
     * Returns the int under "error", or 0 when the text is not JSON or lacks that key, since
     * getInt throws JSONException in both cases; for example, {"error":207} gives 207.
     */
    public int parseErrorCode(String result) {
        int ret = 0;
        try {
            JSONObject json = new JSONObject(result);
            ret = json.getInt("error");
            LOG.E("Youdao", "Youdao API error:" + ret + ",msg:" + json.optString("message"));
        } catch (JSONException e) {
            LOG.E("Youdao", "Youdao API error:" + result);
        }
        return ret;
    }

    /**
     * Affects only later requests; a request already sent used the token read at its start.
     */
    public void setAuth(OAuthToken auth) {
        this.auth = auth;
    }

    public void shareNote(String source, String author, String title, String content) {
        // This check runs before any request, so onAuthResult(true) from here means
        // reauthorization is needed without the server having been asked.
        if (auth == null || !auth.isValid()) {
            if (callback != null) {
                callback.onAuthResult(true);
            }
            return;
        }
        String token = auth.getToken();
        Map<String, String> params = new HashMap<>();
        params.put("source", source);
        params.put("author", author);
        params.put("title", title);
        params.put("content", content);
        Map<String, String> headers = new HashMap<>();
        // Builds the header OAuth oauth_consumer_key="k", oauth_token="t", with the values
        // inserted unescaped.
        StringBuilder sb = new StringBuilder();
        sb.append("OAuth ").append("oauth_consumer_key=\"")
                .append(consumerKey).append("\"").append(", ")
                .append("oauth_token=\"")
                .append(token).append("\"");
        headers.put("Authorization", sb.toString());
        HttpChannel client = new HttpChannel(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel channel, int msgType, Object param) {
                // event 5 reports success, event 11 an error
                if (msgType == HttpChannel.EVENT_BODY) {
                    if (callback != null) {
                        callback.onSuccess(new Bundle());
                    }
                } else if (msgType == HttpChannel.EVENT_HTTP_ERROR) {
                    boolean handled = false;
                    // Only HttpErrorResult payloads are inspected; a null or other payload falls
                    // through to onAuthResult(false).
                    if (param != null && param instanceof HttpErrorResult) {
                        HttpErrorResult result = (HttpErrorResult) param;
                        if (result.statusCode == 500) {
                            int error = parseErrorCode(result.body);
                            // Codes 207 and 1001 from a 500 response mean reauthorization. For
                            // example, a body {"error":1001} gives onAuthResult(true), while
                            // status 404, or status 500 with code 0, gives onAuthResult(false).
                            if (callback != null && (error == 207 || error == 1001)) {
                                callback.onAuthResult(true);
                                handled = true;
                            }
                        }
                    }
                    // The handled flag ensures that each error event produces exactly one
                    // callback.
                    if (!handled) {
                        if (callback != null) {
                            callback.onAuthResult(false);
                        }
                    }
                }
            }
        });
        client.requestWithHeaders(NOTE_CREATE_URL, headers, params);
    }

    /**
     * Unlike shareNote, this sends the token as a request parameter rather than in an
     * Authorization header. On success the callback's Bundle holds the response body, the user
     * info as a JSON string, under "user_info".
     */
    public void requestUserInfo() {
        if (auth == null || !auth.isValid()) {
            if (callback != null) {
                callback.onAuthResult(true);
            }
            return;
        }
        String token = auth.getToken();
        Map<String, String> params = new HashMap<>();
        params.put("oauth_token", token);
        HttpChannel client = new HttpChannel(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel channel, int msgType, Object param) {
                // event 5 reports success, event 11 an error
                if (msgType == HttpChannel.EVENT_BODY) {
                    if (callback != null) {
                        Bundle userInfo = new Bundle();
                        // param is cast to String, so the body event must carry the response text
                        // as a String.
                        userInfo.putString("user_info", (String) param);
                        callback.onSuccess(userInfo);
                    }
                } else if (msgType == HttpChannel.EVENT_HTTP_ERROR) {
                    boolean handled = false;
                    if (param != null && param instanceof HttpErrorResult) {
                        HttpErrorResult result = (HttpErrorResult) param;
                        if (result.statusCode == 500) {
                            int error = parseErrorCode(result.body);
                            // Only code 207 triggers reauthorization here; code 1001, which
                            // shareNote treats as an auth failure, reports onAuthResult(false).
                            if (error == 207 && callback != null) {
                                callback.onAuthResult(true);
                                handled = true;
                            }
                        }
                    }
                    if (!handled) {
                        if (callback != null) {
                            callback.onAuthResult(false);
                        }
                    }
                }
            }
        });
        client.request(USER_INFO_URL, params);
    }

    public void setCallback(YoudaoCallback callback) {
        this.callback = callback;
    }
}
