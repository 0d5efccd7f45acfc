package com.tencent.mm.opensdk.openapi;

import android.content.Context;

/**
 * Stand-in for the WeChat sign-in SDK's factory (a sign-in service, not rebuilt): its API reports WeChat as not
 * installed, so a WeChat login ends there.
 */
public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        // This stub ignores all three arguments and always reports WeChat as not installed, unlike
        // the WeChat SDK, whose API checks the phone.
        return () -> false;
    }
}
