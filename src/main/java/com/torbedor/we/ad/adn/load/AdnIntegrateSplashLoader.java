/*
 * Lets the mediation SDK's custom splash slot be served by a loader that AdProxy supplies under
 * ADN_TYPE_SCREEN. The result is kept only if it is a MediationCustomSplashLoader. Readiness,
 * load, bid results, showing into a container and onDestroy are logged, then forwarded to it.
 * Without one, calls do nothing and readiness reports not ready.
 */
package com.torbedor.we.ad.adn.load;

import android.content.Context;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.MediationConstant;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.splash.MediationCustomSplashLoader;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.Proxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.tools.LOG;

import java.util.Map;

public class AdnIntegrateSplashLoader extends MediationCustomSplashLoader {

    public static final String TAG = "[OHAYOO][CP]splash";
    /**
     * Null when no proxy exists or the proxy returned another type; every method checks it before
     * forwarding.
     */
    private MediationCustomSplashLoader realLoader;

    public AdnIntegrateSplashLoader() {
        Proxy adProxy = (AdProxy) ProxyFactory.createProxy(AdProxy.class);
        if (adProxy != null) {
            // The proxy receives this wrapper itself as an argument along with the type code.
            Object result = adProxy.transactObject(AdnConst.ADN_TYPE_SCREEN, this, null);
            LOG.I(TAG, "init obj:" + result);
            if (result instanceof MediationCustomSplashLoader) {
                realLoader = (MediationCustomSplashLoader) result;
            }
        }
    }

    @Override
    public MediationConstant.AdIsReadyStatus isReadyCondition() {
        // Not ready is the answer unless a real loader exists to give its own status.
        MediationConstant.AdIsReadyStatus status = MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
        if (realLoader != null) {
            status = realLoader.isReadyCondition();
        }
        LOG.I(TAG, "isReadyCondition, status:" + status + ", realLoader:" + realLoader);
        return status;
    }

    @Override
    public void load(Context context, AdSlot adSlot, MediationCustomServiceConfig serviceConfig) {
        LOG.I(TAG, "load:" + "adSlot=" + adSlot + "," + "," + "serviceConfig=" + serviceConfig + ", realLoader:" + realLoader);
        if (realLoader != null) {
            realLoader.load(context, adSlot, serviceConfig);
        }
    }

    @Override
    public void onDestroy() {
        // Logs even without a real loader, so every destroy call shows up in the log.
        LOG.I(TAG, "onDestroy");
        if (realLoader != null) {
            realLoader.onDestroy();
        }
    }

    @Override
    public void receiveBidResult(boolean win, double winnerPrice, int loseReason, Map<String, Object> extra) {
        LOG.I(TAG, "receiveBidResult, win:" + win + ", winnerPrice:" + winnerPrice + ", loseReason:" + loseReason + ", realLoader:" + realLoader);
        if (realLoader != null) {
            realLoader.receiveBidResult(win, winnerPrice, loseReason, extra);
        }
    }

    @Override
    public void showAd(ViewGroup container) {
        LOG.I(TAG, "showAd, container:" + container + ", realLoader:" + realLoader);
        if (realLoader != null) {
            realLoader.showAd(container);
        }
    }
}
