/*
 * One shared flag that onForeground sets and onBackground clears; isOpen reports it to any caller.
 */
package com.torbedor.iReader.Platform.msg.channel;

/**
 * The app's message channel: open while the app is in the foreground, closed in the background.
 */
public class ChannelManager {
    private static final ChannelManager sInstance = new ChannelManager();
    /**
     * Volatile, so isOpen on any thread sees the latest change; it is false until the first
     * onForeground.
     */
    private volatile boolean mOpen;

    public static ChannelManager getInstance() {
        return sInstance;
    }

    public boolean isOpen() {
        return mOpen;
    }

    public void onForeground() {
        mOpen = true;
    }

    public void onBackground() {
        mOpen = false;
    }
}
