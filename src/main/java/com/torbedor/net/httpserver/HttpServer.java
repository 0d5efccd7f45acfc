/*
 * Binds a server socket to the loopback address on a port the system picks. A daemon thread
 * accepts connections and starts a thread per connection, each with an HttpConnection sharing the
 * one IHttpStream. Accepting stops when the stream reports closed, checked before each accept, or
 * when accept throws.
 */
package com.torbedor.net.httpserver;

import com.torbedor.iReader.tools.LOG;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;

/**
 * The app's local HTTP server, on this machine's loopback: each request is answered by the stream on its own thread.
 */
public class HttpServer {
    private final ServerSocket mSocket;

    public HttpServer(IHttpStream stream) throws IOException {
        // Port 0 lets the system choose a free port, and 50 is the queue of pending connections.
        mSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (stream.isOpen()) {
                try {
                    Socket socket = mSocket.accept();
                    new Thread(new HttpConnection(socket, stream), "http " + socket.getPort()).start();
                } catch (IOException e) {
                    LOG.e(e);
                    return;
                }
            }
        }, "local http server");
        // A daemon thread, so a blocked accept does not keep the process alive.
        accept.setDaemon(true);
        accept.start();
    }

    /** The local address that serves remoteUrl (the stream finds it in the "path" parameter). */
    public String localUrl(String remoteUrl) {
        try {
            return "http://127.0.0.1:" + mSocket.getLocalPort() + "/stream?path=" + URLEncoder.encode(remoteUrl, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
