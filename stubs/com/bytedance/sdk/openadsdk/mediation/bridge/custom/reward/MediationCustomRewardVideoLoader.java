package com.bytedance.sdk.openadsdk.mediation.bridge.custom.reward;

import com.bytedance.sdk.openadsdk.mediation.bridge.custom.MediationCustomBaseLoader;

/**
 * Stand-in for the mediation SDK's base of a custom network's reward loader (an ad service, not rebuilt).
 */
public abstract class MediationCustomRewardVideoLoader extends MediationCustomBaseLoader {
}
