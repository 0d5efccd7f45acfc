package com.ss.union.game.sdk.ad.client_bidding.bean;

/**
 * Stand-in for the game-ad SDK's request to one network: the network's slot (rit) and the network's name.
 */
public class CBBaseAdRequestBean {
    public String ritId;
    public String adnName;
    public boolean isLandscape;

    public CBBaseAdRequestBean(String ritId, String adnName) {
        this.ritId = ritId;
        this.adnName = adnName;
    }
}
