package com.ss.union.game.sdk.ad.ad_mediation.dto;

/**
 * Stand-in for the game-ad SDK's ad request (an ad service, not rebuilt): the slot (code id) asked for.
 */
public class LGMediationAdNativeBannerAdDTO {
    public String codeID;

    public LGMediationAdNativeBannerAdDTO(String codeID) {
        this.codeID = codeID;
    }
}
