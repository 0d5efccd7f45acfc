package com.baidu.mobads.sdk.api;

import android.content.Context;

/**
 * Stand-in for the Baidu ad SDK's configuration (an ad service, not rebuilt): it keeps the app id and records its
 * init; no ad is ever served.
 */
public class BDAdConfig {
    private static String sInitAppsid;
    private final String mAppsid;

    private BDAdConfig(String appsid) {
        mAppsid = appsid;
    }

    public void init() {
        sInitAppsid = mAppsid;
    }

    /** The app id the SDK was initialised with (null before). */
    public static String initAppsid() {
        return sInitAppsid;
    }

    public static class Builder {
        private String mAppsid;

        public Builder setAppsid(String appsid) {
            mAppsid = appsid;
            return this;
        }

        public Builder setWXAppid(String wxAppid) {
            return this;
        }

        public BDAdConfig build(Context context) {
            return new BDAdConfig(mAppsid);
        }
    }
}
