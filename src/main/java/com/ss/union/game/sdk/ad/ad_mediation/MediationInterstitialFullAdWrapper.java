/*
 * Wraps an interstitial full-screen ad so that each show request and interaction event is reported
 * under the ad's slot id through AdEventReporter. A null delegate is tolerated: calls return early
 * or give defaults. A show request repeated within one second is reported a second time as a
 * repeat, but the show is still forwarded. The app's callback is wrapped by
 * InterstitialFullCallbackProxy and then by InteractionCallbackWrapper before the delegate
 * receives it.
 */
package com.ss.union.game.sdk.ad.ad_mediation;

import android.app.Activity;

import com.ss.union.game.sdk.ad.ad_mediation.type.LGMediationAdInterstitialFullAd;
import com.ss.union.game.sdk.ad.ad_mediation.util.MediationLogger;
import com.ss.union.game.sdk.ad.callback.InterstitialFullCallbackProxy;

import java.util.Map;

import sudu.util.ActivityRunner;

public class MediationInterstitialFullAdWrapper implements LGMediationAdInterstitialFullAd {
    private static final int MIN_INTERVAL_MS = 1000;
    private final LGMediationAdInterstitialFullAd delegate;
    private final String slotId;
    /**
     * Starts at zero, so the first show is never throttled, because the current epoch time is far
     * beyond the one-second window.
     */
    private long lastCallTime = 0;
    MediationInterstitialFullAdWrapper(String slotId, LGMediationAdInterstitialFullAd delegate) {
        this.slotId = slotId;
        this.delegate = delegate;
    }

    // True when called again within MIN_INTERVAL_MS of the last accepted call
    private boolean isThrottled() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastCallTime < MIN_INTERVAL_MS) {
            return true;
        }
        // The timestamp only moves on an accepted call, so the window is measured from the last
        // accepted call, not the last call. For example, calls at 5000, 5600 and 6100 ms give
        // false, true, false, because 6100 − 5000 = 1100 ≥ 1000.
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
        if (delegate == null) {
            // With no delegate there is no price, so an empty string is returned instead of null.
            return "";
        }
        return delegate.getBestEcpm();
    }

    @Override
    public String getEcpm() {
        if (delegate == null) {
            return "";
        }
        return delegate.getEcpm();
    }

    @Override
    public Map<String, Object> getMediaExtraInfo() {
        // Unlike the eCPM getters, this returns null rather than an empty value when there is no
        // delegate.
        return delegate == null ? null : delegate.getMediaExtraInfo();
    }

    @Override
    public boolean isReady() {
        if (delegate == null) {
            return false;
        }
        return delegate.isReady();
    }

    @Override
    public void setInteractionCallback(InteractionCallback callback) {
        if (delegate == null || callback == null) {
            return;
        }
        // The proxy is built around the delegate, and the app's callback is passed through it
        // before the reporting wrapper goes on the outside.
        InterstitialFullCallbackProxy callbackProxy = new InterstitialFullCallbackProxy(delegate);
        InteractionCallback mediationInterstitialFullCallback = (InteractionCallback) callbackProxy.wrapper(callback);
        delegate.setInteractionCallback(new InteractionCallbackWrapper(slotId,mediationInterstitialFullCallback));
    }

    @Override
    public void showInterstitialFullAd(final Activity activity) {
        AdEventReporter.reportShowCall(slotId, "interstitialfull");
        // Throttling only adds a repeat report. It does not stop the show below.
        if (isThrottled()) {
            AdEventReporter.reportRepeatedShowCall(slotId, "interstitialfull");
        }
        if (delegate == null) {
            return;
        }
        MediationLogger.log("showInterstitialFullAd");
        // The show is handed to ActivityRunner with the caller's activity instead of being called
        // on the delegate directly.
        ActivityRunner.run(activity, new Runnable() {
            @Override
            public void run() {
                delegate.showInterstitialFullAd(activity);
            }
        });
    }

    static class InteractionCallbackWrapper implements InteractionCallback {
        private final InteractionCallback delegate;
        private final String slotId;

        InteractionCallbackWrapper(String slotId, InteractionCallback delegate) {
            this.slotId = slotId;
            this.delegate = delegate;
        }

        @Override
        public void onInterstitialFullClick() {
            // The app's callback runs first, so if it throws, the click is never reported. The
            // same order holds in the other handlers.
            delegate.onInterstitialFullClick();
            AdEventReporter.reportClick(slotId, "interstitialfull");
        }

        @Override
        public void onInterstitialFullClosed() {
            delegate.onInterstitialFullClosed();
            AdEventReporter.reportClose(slotId, "interstitialfull");
        }

        @Override
        public void onInterstitialFullShow() {
            delegate.onInterstitialFullShow();
            AdEventReporter.reportShow(slotId, "interstitialfull");
        }

        @Override
        public void onSkippedVideo() {
            // Skips are forwarded without any report.
            delegate.onSkippedVideo();
        }

        @Override
        public void onVideoComplete() {
            delegate.onVideoComplete();
            AdEventReporter.reportVideoComplete(slotId, "interstitialfull");
        }
    }
}
