package com.ss.union.game.sdk.ad.client_bidding.adapter;

import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.native_ad.MediationCustomNativeLoader;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig;
import com.ss.union.game.sdk.ad.client_bidding.util.CBThreadUtils;

/**
 * Stand-in for the game-ad SDK's client-bidding feed loader, the custom network the mediation makes by class
 * name: each load runs on the UI thread in a new CBNativeExpressAdapter, which answers on this loader.
 */
public class CBNativeAdapter extends MediationCustomNativeLoader {
    interface ICBNativeAdapter {
        void load(Context context, AdSlot adSlot, MediationCustomServiceConfig serviceConfig);
    }

    @Override
    public void load(final Context context, final AdSlot adSlot, final MediationCustomServiceConfig serviceConfig) {
        CBThreadUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                new CBNativeExpressAdapter(CBNativeAdapter.this).load(context, adSlot, serviceConfig);
            }
        });
    }
}
