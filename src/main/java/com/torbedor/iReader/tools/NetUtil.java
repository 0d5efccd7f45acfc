/*
 * Blocking HTTP through HttpURLConnection. post sends a JSON body and reports whether the answer
 * was 200, and get returns the body of a 200 answer. Both log any exception through LOG and turn
 * it into false or null, so callers never see a network exception.
 */
package com.torbedor.iReader.tools;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Plain GET requests to the app's server.
 */
public class NetUtil {
    /** POSTs a JSON body; true when the server answered 200. Call it off the main thread. */
    public static boolean post(String url, String json) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Asking for output turns the request into a POST.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            // The body is written and its stream closed before getResponseCode, which sends the
            // request and waits for the answer.
            try (java.io.OutputStream out = connection.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            // Only 200 counts, so 201 or 204 also give false.
            boolean ok = connection.getResponseCode() == HttpURLConnection.HTTP_OK;
            connection.disconnect();
            return ok;
        } catch (Exception e) {
            LOG.e(e);
            return false;
        }
    }

    /** The body of a GET that answered 200, or null (another answer, or no answer). Call it off the main thread. */
    public static String get(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                // A non-200 answer returns before the body is read, and the finally block still
                // disconnects.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[4096];
                    // Copies in 4096-byte chunks until read returns -1 at the end of the stream.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        body.write(buffer, 0, n);
                    }
                }
                // Decoded as UTF-8 whatever charset the server declares. An empty 200 body gives
                // "" rather than null.
                return new String(body.toByteArray(), StandardCharsets.UTF_8);
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            LOG.e(e);
            return null;
        }
    }
}
