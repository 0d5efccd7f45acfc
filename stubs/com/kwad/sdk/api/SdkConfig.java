/*
 * A builder collects the app id, app name and device-data policy, and build copies them into the
 * config's final fields.
 */
package com.kwad.sdk.api;

/**
 * Stand-in for the Kuaishou ad SDK's configuration (an ad service, not rebuilt): app id, name and the app's device
 * data policy.
 */
public class SdkConfig {
    public final String appId;
    public final String appName;
    public final KsCustomController customController;

    private SdkConfig(Builder builder) {
        appId = builder.mAppId;
        appName = builder.mAppName;
        customController = builder.mController;
    }

    public static class Builder {
        private String mAppId;
        private String mAppName;
        private KsCustomController mController;

        public Builder appId(String appId) {
            mAppId = appId;
            return this;
        }

        public Builder appName(String appName) {
            mAppName = appName;
            return this;
        }

        /**
         * Ignores its argument, unlike the SDK's builder, which keeps the notification switch.
         */
        public Builder showNotification(boolean show) {
            return this;
        }

        /**
         * Ignores its argument, unlike the SDK's builder, which keeps the debug switch.
         */
        public Builder debug(boolean debug) {
            return this;
        }

        public Builder customController(KsCustomController controller) {
            mController = controller;
            return this;
        }

        public SdkConfig build() {
            return new SdkConfig(this);
        }
    }
}
