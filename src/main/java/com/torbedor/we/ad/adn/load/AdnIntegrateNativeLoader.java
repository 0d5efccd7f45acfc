/*
 * Lets the mediation SDK's custom native slot be served by a loader that AdProxy supplies under
 * ADN_TYPE_NATIVE. The result is kept only if it is a MediationCustomNativeLoader, and load and
 * bid results are logged and then forwarded to it. Without one, both calls only log.
 */
package com.torbedor.we.ad.adn.load;

import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.native_ad.MediationCustomNativeLoader;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.Proxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.tools.LOG;

import java.util.Map;

public class AdnIntegrateNativeLoader extends MediationCustomNativeLoader {

    public static final String TAG = "[OHAYOO][NATIVE]AdnIntegrateNativeLoader";
    /**
     * Null when no proxy exists or the proxy returned another type; both forwarding methods check
     * it.
     */
    private MediationCustomNativeLoader realLoader;

    public AdnIntegrateNativeLoader() {
        Proxy adProxy = (AdProxy) ProxyFactory.createProxy(AdProxy.class);
        if (adProxy != null) {
            // The proxy receives this wrapper itself as an argument along with the type code.
            Object result = adProxy.transactObject(AdnConst.ADN_TYPE_NATIVE, this, null);
            LOG.I(TAG, "init obj:" + result);
            if (result instanceof MediationCustomNativeLoader) {
                realLoader = (MediationCustomNativeLoader) result;
            }
        }
    }

    @Override
    public void load(Context context, AdSlot adSlot, MediationCustomServiceConfig serviceConfig) {
        LOG.I(TAG, "load:" + "adSlot=" + adSlot + "," + "," + "serviceConfig=" + serviceConfig + ", realLoader:" + realLoader);
        if (realLoader != null) {
            realLoader.load(context, adSlot, serviceConfig);
        }
    }

    @Override
    public void receiveBidResult(boolean win, double winnerPrice, int loseReason, Map<String, Object> extra) {
        LOG.I(TAG, "receiveBidResult, win:" + win + ", winnerPrice:" + winnerPrice + ", loseReason:" + loseReason + ", realLoader:" + realLoader);
        if (realLoader != null) {
            realLoader.receiveBidResult(win, winnerPrice, loseReason, extra);
        }
    }
}
