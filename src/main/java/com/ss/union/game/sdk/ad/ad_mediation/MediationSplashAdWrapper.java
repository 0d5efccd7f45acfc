/*
 * Wraps a splash ad so that each show request is reported under its slot id through
 * AdEventReporter, with a show repeated within one second reported again as a repeat but still
 * performed. A null delegate makes the calls no-ops or default returns. Both show overloads share
 * one throttle timestamp. Interaction callbacks go only through SplashCallbackProxy, so this
 * wrapper reports no clicks or closes itself.
 */
package com.ss.union.game.sdk.ad.ad_mediation;

import android.app.Activity;
import android.view.ViewGroup;

import com.ss.union.game.sdk.ad.ad_mediation.type.LGMediationAdSplashAd;
import com.ss.union.game.sdk.ad.callback.SplashCallbackProxy;

import java.util.Map;

import sudu.util.ActivityRunner;

class MediationSplashAdWrapper implements LGMediationAdSplashAd {
    LGMediationAdSplashAd delegate;
    private String slotId;
    /**
     * Shared by both showSplashAd overloads, so an activity show followed quickly by a ViewGroup
     * show counts as a repeat.
     */
    private long lastCallTime = 0;
    private static final int MIN_INTERVAL_MS = 1000;
    public MediationSplashAdWrapper(String slotId, LGMediationAdSplashAd delegate) {
        this.slotId = slotId;
        this.delegate = delegate;
    }

    // True when called again within MIN_INTERVAL_MS of the last accepted call
    private boolean isThrottled() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastCallTime < MIN_INTERVAL_MS) {
            return true;
        }
        lastCallTime = currentTime;
        return false;
    }
    @Override
    public void destroy() {
        if (delegate == null) {
            return;
        }
        delegate.destroy();
    }

    @Override
    public String getBestEcpm() {
        return delegate == null ? "" : delegate.getBestEcpm();
    }

    @Override
    public String getEcpm() {
        return delegate == null ? "" : delegate.getEcpm();
    }

    @Override
    public Map<String, Object> getMediaExtraInfo() {
        return delegate == null ? null : delegate.getMediaExtraInfo();
    }

    @Override
    public void setInteractionCallback(InteractionCallback callback) {
        if (delegate == null || callback == null) {
            return;
        }
        SplashCallbackProxy callbackProxy = new SplashCallbackProxy(delegate);
        // There is no slot-reporting layer here, unlike the interstitial wrapper. The delegate
        // gets the proxy's wrapped callback directly.
        delegate.setInteractionCallback((InteractionCallback) callbackProxy.wrapper(callback));
    }

    @Override
    public void showSplashAd(final Activity activity) {
        AdEventReporter.reportShowCall(slotId, "splash");
        if (isThrottled()) {
            AdEventReporter.reportRepeatedShowCall(slotId, "splash");
        }
        if (delegate == null) {
            return;
        }
        ActivityRunner.run(activity, new Runnable() {
            @Override
            public void run() {
                delegate.showSplashAd(activity);
            }
        });
    }

    /**
     * This overload calls the delegate directly on the caller's thread instead of going through
     * ActivityRunner.
     */
    @Override
    public void showSplashAd(ViewGroup root) {
        AdEventReporter.reportShowCall(slotId, "splash");
        if (isThrottled()) {
            AdEventReporter.reportRepeatedShowCall(slotId, "splash");
        }
        if (delegate == null) {
            return;
        }
        delegate.showSplashAd(root);
    }
}
