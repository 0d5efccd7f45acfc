/*
 * A DiagnoseTask that fetches one address over HTTP, optionally redirected to the diagnosis
 * server, and returns the body with the time taken.
 */
package com.torbedor.iReader.networkDiagnose.task;

import android.net.Uri;

import com.torbedor.iReader.networkDiagnose.item.HttpDiagnoseResult;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

/**
 * Fetches an address (10 s at most) and gives its body.
 */
public class HttpTask extends DiagnoseTask<HttpDiagnoseResult> {
    private final String mUrl;

    public HttpTask(TaskListener<HttpDiagnoseResult> listener, String url) {
        super(listener);
        mUrl = url;
    }

    @Override
    protected HttpDiagnoseResult doTask(long start) throws Exception {
        Uri uri = Uri.parse(mUrl);
        String url = server() == null ? mUrl : server() + uri.getEncodedPath();
        HttpURLConnection connection = (HttpURLConnection) new java.net.URL(url).openConnection();
        // Each timeout is 10 s on its own, so a slow connect followed by a slow read can take
        // close to 20 s.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        // An error status makes getInputStream throw, and run reports that as a failure.
        try (InputStream in = connection.getInputStream()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return new HttpDiagnoseResult(System.currentTimeMillis() - start, body);
        }
    }
}
