package com.bytedance.sdk.openadsdk.mediation;

/**
 * Stand-in for the mediation SDK's constants: whether a custom network's ad is ready.
 */
public class MediationConstant {
    public enum AdIsReadyStatus { AD_IS_READY, AD_IS_NOT_READY, AD_IS_EXPIRED }
}
