package com.ss.union.game.sdk.ad.ad_mediation.type;

/**
 * Stand-in for the game-ad SDK's loaded feed ad (none is ever loaded here).
 */
public interface LGMediationAdNativeAd {
}
