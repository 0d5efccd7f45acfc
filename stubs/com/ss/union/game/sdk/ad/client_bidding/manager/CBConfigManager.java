package com.ss.union.game.sdk.ad.client_bidding.manager;

import com.ss.union.game.sdk.ad.client_bidding.bean.CBAdRitBean;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the game-ad SDK's client-bidding configuration, which its server would send: the networks' slots
 * (rits) behind each custom-network slot, and how long a bidding waits. Nothing is configured unless set; the
 * wait is 3 seconds unless set.
 */
public class CBConfigManager {
    private static final Map<String, List<CBAdRitBean.Rit>> sRits = new ConcurrentHashMap<>();
    private static volatile long sBiddingOutTime = 3000;

    public static List<CBAdRitBean.Rit> getAdnRitInfos(String adnSlotId) {
        return adnSlotId == null ? null : sRits.get(adnSlotId);
    }

    public static long biddingOutTime() {
        return sBiddingOutTime;
    }

    public static void setAdnRitInfos(String adnSlotId, List<CBAdRitBean.Rit> rits) {
        sRits.put(adnSlotId, rits);
    }

    public static void setBiddingOutTime(long millis) {
        sBiddingOutTime = millis;
    }
}
