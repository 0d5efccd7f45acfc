package com.torbedor.net;

/**
 * A request the server answered with an error: its status and body.
 */
public class HttpErrorResult {
    public final int statusCode;
    public final String body;

    public HttpErrorResult(int statusCode, String body) {
        this.statusCode = statusCode;
        this.body = body;
    }
}
