/*
 * Sends each POST on its own new thread named "task http" and reports through a RequestCallback on
 * that same thread, never on the caller's. The params go out as request headers beside a JSON
 * content type, and the body is written as UTF-8. The answer body is read only for a 2xx status.
 * Callers must switch to the UI thread themselves before touching views.
 */
package cn.soldetix.sdk;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * The task module's requests: a JSON body posted with the params as headers, answered on a worker thread.
 */
public class HttpUtils {
    /** The outcome of a request: the body of a 2xx answer, another status, or no answer. */
    public abstract static class RequestCallback {
        public void onSuccess(String body) {
        }

        public void onFail(int code) {
        }

        public void onError(Exception e) {
        }
    }

    public interface HttpResponse<T> {
        void onResponse(T result);
    }

    public static void post(String url, Map<String, String> params, String jsonBody, RequestCallback callback) {
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new java.net.URL(url).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                // Each param becomes a header with the same name, and a null value is sent as the
                // text "null".
                for (Map.Entry<String, String> param : params.entrySet()) {
                    connection.setRequestProperty(param.getKey(), String.valueOf(param.getValue()));
                }
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(jsonBody.getBytes(StandardCharsets.UTF_8));
                }
                int code = connection.getResponseCode();
                // Any status outside 200–299, such as 304 or 500, goes to onFail without its body
                // being read.
                if (code / 100 != 2) {
                    if (callback != null) {
                        callback.onFail(code);
                    }
                    return;
                }
                try (InputStream in = connection.getInputStream()) {
                    String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                    if (callback != null) {
                        callback.onSuccess(body);
                    }
                }
            } catch (Exception e) {
                // Connection, write and read failures end up here in onError, and so does a null
                // params map or body, because the NullPointerException is caught too.
                if (callback != null) {
                    callback.onError(e);
                }
            }
        }, "task http").start();
    }
}
