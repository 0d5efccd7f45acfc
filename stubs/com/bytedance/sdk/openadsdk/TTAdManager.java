package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for the Pangle ad SDK's manager: it serves no ad.
 */
public class TTAdManager {
}
