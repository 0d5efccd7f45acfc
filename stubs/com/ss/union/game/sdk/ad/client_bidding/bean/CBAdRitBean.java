package com.ss.union.game.sdk.ad.client_bidding.bean;

import com.ss.union.game.sdk.ad.client_bidding.constant.CBAdnType;

/**
 * Stand-in for the game-ad SDK's client-bidding configuration entry: one slot (rit) on one network.
 */
public class CBAdRitBean {
    public static class Rit {
        public CBAdnType adnType;
        public String adn_rit_id;
        public String adnName;

        public Rit(CBAdnType adnType, String adnRitId) {
            this.adnType = adnType;
            this.adn_rit_id = adnRitId;
            this.adnName = adnType.name().toLowerCase();
        }

        @Override
        public String toString() {
            return adnName + ":" + adn_rit_id;
        }
    }
}
