package com.bytedance.sdk.openadsdk.mediation.bridge.custom.interstitial;

import com.bytedance.sdk.openadsdk.mediation.bridge.custom.MediationCustomBaseLoader;

/**
 * Stand-in for the mediation SDK's base of a custom network's interstitial loader (an ad service, not rebuilt).
 */
public abstract class MediationCustomInterstitialLoader extends MediationCustomBaseLoader {
}
