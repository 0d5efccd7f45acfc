package com.bytedance.sdk.openadsdk;

import android.content.Context;

/**
 * Stand-in for the Pangle ad SDK's entry (an ad service, not rebuilt): init keeps the configuration and reports
 * success; its manager serves no ad.
 */
public class TTAdSdk {
    public interface InitCallback {
        void success();

        void fail(int code, String msg);
    }

    private static TTAdConfig sConfig;
    private static final TTAdManager MANAGER = new TTAdManager();

    /**
     * Always reports success at once, where the SDK's init can report fail instead.
     */
    public static void init(Context context, TTAdConfig config, InitCallback callback) {
        sConfig = config;
        callback.success();
    }

    /** The configuration the SDK was initialised with (null before). */
    public static TTAdConfig getConfig() {
        return sConfig;
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
