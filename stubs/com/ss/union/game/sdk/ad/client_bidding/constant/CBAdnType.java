package com.ss.union.game.sdk.ad.client_bidding.constant;

import com.ss.union.game.sdk.ad.client_bidding.api.ICBFullScreenAd;
import com.ss.union.game.sdk.ad.client_bidding.api.ICBNativeExpressAd;

/**
 * Stand-in for the game-ad SDK's client-bidding networks. Each network's ads come from its adapter module,
 * com.ss.union.game.sdk.ad.client_bidding.adn.&lt;network&gt;.FullScreenAd / NativeExpressAd; a network whose
 * module is not packaged gives null and is skipped (this build packages the CSJ module, stubs/.../adn/csj).
 */
public enum CBAdnType {
    CSJ, GDT, KS, BAIDU;

    public ICBFullScreenAd createFullScreenAd() {
        return (ICBFullScreenAd) create("FullScreenAd");
    }

    public ICBNativeExpressAd createNativeExpressAd() {
        return (ICBNativeExpressAd) create("NativeExpressAd");
    }

    private Object create(String kind) {
        try {
            return Class.forName("com.ss.union.game.sdk.ad.client_bidding.adn." + name().toLowerCase() + "." + kind)
                    .getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
