package com.bytedance.sdk.openadsdk.mediation.bridge.custom.splash;

import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.mediation.bridge.custom.MediationCustomBaseLoader;

/**
 * Stand-in for the mediation SDK's base of a custom network's splash loader (an ad service, not rebuilt).
 */
public abstract class MediationCustomSplashLoader extends MediationCustomBaseLoader {
    public void showAd(ViewGroup container) {
    }
}
