package com.ss.union.game.sdk.ad.client_bidding.bean;

/**
 * Stand-in for the game-ad SDK's full-screen request to one network, with the reward it promises.
 */
public class CBFullScreenAdRequestBean extends CBBaseAdRequestBean {
    public int rewardAmount;
    public String rewardName;

    public CBFullScreenAdRequestBean(String ritId, int rewardAmount, String rewardName, String adnName) {
        super(ritId, adnName);
        this.rewardAmount = rewardAmount;
        this.rewardName = rewardName;
    }
}
