/*
 * Lets the mediation SDK's custom reward video slot be served by a loader that AdProxy supplies.
 * The constructor asks the proxy for an object under ADN_TYPE_REWARD and keeps it only if it is a
 * MediationCustomRewardVideoLoader. Each overridden call logs, then forwards to that loader.
 * Without one, calls do nothing and readiness reports not ready.
 */
package com.torbedor.we.ad.adn.load;

import android.app.Activity;
import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.MediationConstant;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.reward.MediationCustomRewardVideoLoader;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.Proxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.tools.LOG;

import java.util.Map;

public class AdnIntegrateRewardLoader extends MediationCustomRewardVideoLoader {

    public static final String TAG = "[OHAYOO][REWARD]AdnIntegrateRewardLoader";
    /**
     * Null when no proxy exists or the proxy returned another type; every method checks it before
     * forwarding.
     */
    private MediationCustomRewardVideoLoader realLoader;

    public AdnIntegrateRewardLoader() {
        Proxy adProxy = (AdProxy) ProxyFactory.createProxy(AdProxy.class);
        if (adProxy != null) {
            // The proxy receives this wrapper itself as an argument along with the type code.
            Object result = adProxy.transactObject(AdnConst.ADN_TYPE_REWARD, this, null);
            LOG.I(TAG, "init obj:" + result);
            if (result instanceof MediationCustomRewardVideoLoader) {
                realLoader = (MediationCustomRewardVideoLoader) result;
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
    public void receiveBidResult(boolean win, double winnerPrice, int loseReason, Map<String, Object> extra) {
        LOG.I(TAG, "receiveBidResult, win:" + win + ", winnerPrice:" + winnerPrice + ", loseReason:" + loseReason + ", realLoader:" + realLoader);
        if (realLoader != null) {
            realLoader.receiveBidResult(win, winnerPrice, loseReason, extra);
        }
    }

    @Override
    public void showAd(Activity activity) {
        LOG.I(TAG, "showAd, activity:" + activity + ", realLoader:" + realLoader);
        if (realLoader != null) {
            realLoader.showAd(activity);
        }
    }
}
