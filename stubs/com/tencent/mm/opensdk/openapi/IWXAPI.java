package com.tencent.mm.opensdk.openapi;

/**
 * Stand-in for the WeChat sign-in SDK's API (a sign-in service, not rebuilt): it only tells whether WeChat is
 * installed on the phone.
 */
public interface IWXAPI {
    /**
     * Only the installation check is declared here, unlike the WeChat SDK's IWXAPI, which also
     * registers the app and sends requests.
     */
    boolean isWXAppInstalled();
}
