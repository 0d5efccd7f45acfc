package com.ss.union.game.sdk.ad.callback;

import com.ss.union.game.sdk.ad.ad_mediation.type.LGMediationAdSplashAd;
import com.ss.union.game.sdk.ad.ad_mediation.util.MediationLogger;

import java.lang.reflect.InvocationHandler;

/**
 * Stand-in for the game-ad SDK's callback interceptor: the callback, each call logged and passed on.
 */
public class SplashCallbackProxy {
    private final LGMediationAdSplashAd mAd;

    public SplashCallbackProxy(LGMediationAdSplashAd ad) {
        mAd = ad;
    }

    public Object wrapper(Object callback) {
        InvocationHandler handler = (proxy, method, args) -> {
            MediationLogger.log(mAd + " " + method.getName());
            return method.invoke(callback, args);
        };
        return java.lang.reflect.Proxy.newProxyInstance(callback.getClass().getClassLoader(), callback.getClass().getInterfaces(), handler);
    }
}
