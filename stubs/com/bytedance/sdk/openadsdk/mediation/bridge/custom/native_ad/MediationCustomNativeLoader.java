package com.bytedance.sdk.openadsdk.mediation.bridge.custom.native_ad;

import com.bytedance.sdk.openadsdk.mediation.bridge.custom.MediationCustomBaseLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the mediation SDK's base of a custom network's feed-ad loader (an ad service, not rebuilt): a
 * load answers with the list of ads it got, which the mediation side reads back.
 */
public abstract class MediationCustomNativeLoader extends MediationCustomBaseLoader {
    private final List<MediationCustomNativeAd> mAds = new ArrayList<>();

    public void callLoadSuccess(List<? extends MediationCustomNativeAd> ads) {
        mAds.addAll(ads);
        callLoadSuccess();
    }

    public List<MediationCustomNativeAd> getLoadedAds() {
        return mAds;
    }
}
