package com.kwad.sdk.api;

import android.content.Context;

/**
 * Stand-in for the Kuaishou ad SDK's entry (an ad service, not rebuilt): init keeps the configuration; its loader
 * loads no ad.
 */
public class KsAdSDK {
    private static SdkConfig sConfig;
    private static final KsLoadManager LOADER = new KsLoadManager();

    public static void init(Context context, SdkConfig config) {
        sConfig = config;
    }

    /** The configuration the SDK was initialised with (null before). */
    public static SdkConfig getConfig() {
        return sConfig;
    }

    public static KsLoadManager getLoadManager() {
        return LOADER;
    }
}
