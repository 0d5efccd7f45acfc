/*
 * Makes getUrlHead send a HEAD request through the base channel, so only the response headers come
 * back.
 */
package http;

import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.INetWork;

/**
 * Asks for a resource's headers only.
 */
public class HttpHeadChannel extends AbsHttpChannel {
    public HttpHeadChannel(INetWork network) {
        super(network);
    }

    @Override
    public void getUrlHead(String url) {
        request("HEAD", url);
    }
}
