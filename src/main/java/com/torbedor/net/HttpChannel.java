package com.torbedor.net;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A request on a worker thread whose outcome goes to the listener: the body ({@link #EVENT_BODY}, a String), an
 * error answer ({@link #EVENT_HTTP_ERROR}, an {@link HttpErrorResult}), or no answer ({@link #EVENT_ERROR}).
 */
public class HttpChannel extends AbsHttpChannel {
    public static final int EVENT_ERROR = 0;
    public static final int EVENT_BODY = 5;
    public static final int EVENT_HTTP_ERROR = 11;

    private volatile boolean mCanceled;

    public HttpChannel(INetWork network) {
        super(network);
    }

    public HttpChannel() {
        super(INetWork.DEFAULT);
    }

    public HttpChannel(OnHttpEventListener listener) {
        super(INetWork.DEFAULT);
        setOnHttpEventListener(listener);
    }

    @Override
    public void getUrlHead(String url) {
        request("HEAD", url);
    }

    /** GET. */
    public void getUrlString(String url) {
        send(url, null, null);
    }

    /** GET; the cache mode and priority of the app's old client do not apply to this one. */
    public void getUrlString(String url, int cacheMode, int priority) {
        getUrlString(url);
    }

    /** POST of the body given. */
    public void getUrlString(String url, byte[] postBody) {
        send(url, null, postBody);
    }

    /** GET with the params in the query. */
    public void request(String url, Map<String, String> params) {
        send(url + (url.contains("?") ? "&" : "?") + form(params), null, null);
    }

    /** POST of the params as a form, with the headers. */
    public void requestWithHeaders(String url, Map<String, String> headers, Map<String, String> params) {
        send(url, headers, form(params).getBytes(StandardCharsets.UTF_8));
    }

    /** The outcome of the request under way is no longer told. */
    public void cancel() {
        mCanceled = true;
    }

    private static String form(Map<String, String> params) {
        StringBuilder form = new StringBuilder();
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return form.toString();
    }

    private void send(String url, Map<String, String> headers, byte[] post) {
        new Thread(() -> {
            int event = EVENT_ERROR;
            Object param = null;
            try {
                HttpURLConnection connection = mNetwork.openConnection(url);
                if (headers != null) {
                    for (Map.Entry<String, String> header : headers.entrySet()) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
                if (post != null) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(post);
                    }
                }
                int code = connection.getResponseCode();
                InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                if (in != null) {
                    try (InputStream stream = in) {
                        stream.transferTo(body);
                    }
                }
                String text = new String(body.toByteArray(), StandardCharsets.UTF_8);
                event = code < 400 ? EVENT_BODY : EVENT_HTTP_ERROR;
                param = code < 400 ? text : new HttpErrorResult(code, text);
                connection.disconnect();
            } catch (Exception e) {
                com.torbedor.iReader.tools.LOG.e(e);
            }
            if (!mCanceled) {
                notifyEvent(event, param);
            }
        }, "http " + url).start();
    }
}
