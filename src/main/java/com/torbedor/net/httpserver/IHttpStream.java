/*
 * acceptRange decides whether Range headers reach writeStream, and isOpen keeps the server's
 * accept loop going.
 */
package com.torbedor.net.httpserver;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Answers the requests of the local HTTP server: writes the whole response (headers and body) to os. begin and end
 * are the requested byte range, -1 when the request has none.
 */
public interface IHttpStream {
    boolean writeStream(OutputStream os, String uri, int begin, int end) throws IOException;

    boolean acceptRange();

    boolean isOpen();
}
