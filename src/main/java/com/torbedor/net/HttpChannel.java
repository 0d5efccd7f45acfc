package com.torbedor.net;

import com.torbedor.iReader.tools.NetUtil;

/**
 * A GET whose body is told to the listener ({@link #EVENT_BODY}, a String), or its failure ({@link #EVENT_ERROR}).
 */
public class HttpChannel extends AbsHttpChannel {
    public static final int EVENT_ERROR = 0;
    public static final int EVENT_BODY = 5;

    public HttpChannel(INetWork network) {
        super(network);
    }

    @Override
    public void getUrlHead(String url) {
        request("HEAD", url);
    }

    public void getUrlString(String url) {
        new Thread(() -> {
            String body = NetUtil.get(url);
            notifyEvent(body == null ? EVENT_ERROR : EVENT_BODY, body);
        }, "GET " + url).start();
    }
}
