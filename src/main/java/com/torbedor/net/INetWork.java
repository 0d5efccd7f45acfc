/*
 * Opens HTTP connections for callers such as ChunkDownloader. DEFAULT casts whatever connection
 * java.net.URL opens to an HttpURLConnection.
 */
package com.torbedor.net;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * The network the app's channels and downloaders go through.
 */
public interface INetWork {
    HttpURLConnection openConnection(String url) throws IOException;

    /** The device's network. */
    INetWork DEFAULT = url -> (HttpURLConnection) new java.net.URL(url).openConnection();
}
