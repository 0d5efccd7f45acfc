package com.ss.union.game.sdk.ad.client_bidding.bean;

import com.bytedance.sdk.openadsdk.AdSlot;

/**
 * Stand-in for the game-ad SDK's feed request to one network: size, count and style (2 express) asked for.
 */
public class CBNativeExpressAdRequestBean extends CBBaseAdRequestBean {
    public int width;
    public int height;
    public int adCount;
    public int adStyleType;
    public AdSlot adSlot;

    public CBNativeExpressAdRequestBean(String ritId, int width, int height, int adCount, String adnName,
                                        int adStyleType, AdSlot adSlot) {
        super(ritId, adnName);
        this.width = width;
        this.height = height;
        this.adCount = adCount;
        this.adStyleType = adStyleType;
        this.adSlot = adSlot;
    }
}
