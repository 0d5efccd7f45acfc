/*
 * Runs a client-side auction of full-screen video ads for one mediation slot. load() moves to the
 * UI thread, and startLoad looks up the rits configured for the slot, creates one ad per usable
 * rit and loads them all while a timeout runs. Each ad's listener takes it off the outstanding
 * list when it succeeds or fails, and successful ads compete on eCPM in handleAdLoaded.
 * postLoadResult reports the winner or a failure either when nothing is outstanding or when the
 * timeout fires, and tells any ads still loading that they lost by timeout. After that, show,
 * lifecycle and bid-result calls go to the chosen ad, and events from the ads are passed on to the
 * mediation callbacks.
 */
package com.ss.union.game.sdk.ad.client_bidding.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.MediationConstant;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.fullvideo.MediationCustomFullVideoLoader;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationRewardItem;
import com.ss.union.game.sdk.ad.client_bidding.api.ICBFullScreenAd;
import com.ss.union.game.sdk.ad.client_bidding.bean.CBAdRitBean;
import com.ss.union.game.sdk.ad.client_bidding.bean.CBBaseAdRequestBean;
import com.ss.union.game.sdk.ad.client_bidding.bean.CBFullScreenAdRequestBean;
import com.ss.union.game.sdk.ad.client_bidding.constant.CBAdErrorCode;
import com.ss.union.game.sdk.ad.client_bidding.constant.CBBiddingLossReason;
import com.ss.union.game.sdk.ad.client_bidding.constant.CBAdnType;
import com.ss.union.game.sdk.ad.client_bidding.manager.CBConfigManager;
import com.ss.union.game.sdk.ad.client_bidding.util.CBThreadUtils;
import com.ss.union.game.sdk.ad.client_bidding.util.CBLogger;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Fields are read and written without locks; load() runs startLoad through
 * CBThreadUtils.runOnUIThread, and the timeout runs on a Handler bound to the main looper.
 */
public class CBFullScreenAdapter extends MediationCustomFullVideoLoader {

    /**
     * Set from the service config at the start of startLoad and used as the log tag; it stays
     * empty in logs written before that.
     */
    private String adnSlotId = "";

    /**
     * The highest-eCPM ad loaded so far. Null means no ad has loaded. showAd, the lifecycle
     * methods and receiveBidResult act on this ad only.
     */
    private ICBFullScreenAd chosenNetwork;
    /**
     * Ads whose load has not yet reported. An entry is removed on success or failure, and the list
     * is cleared when the result is posted. Once every ad has been started, an empty list means
     * nothing is outstanding.
     */
    private final List<ICBFullScreenAd> loadingAdapters = new LinkedList<>();
    /**
     * Set while startLoad is still starting ads. An ad that reports inside its load call can empty
     * the list before the next ad is added, so no result or cache event is posted until then.
     */
    private boolean startingLoads = false;

    /**
     * Set by stopTimeout when checkAllLoadingFinish posts the result, so a timeout run that still
     * happens does not post a second result.
     */
    private boolean timeoutStopped = false;
    /**
     * Once set, both load callbacks return early, so ads that report late change neither
     * chosenNetwork nor the outstanding list.
     */
    private boolean timedOut = false;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Fires after the configured bidding timeout and posts whatever result exists at that moment,
     * even if some loads are still outstanding.
     */
    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            log("timeout runnable run " + timeoutStopped);
            if (!timeoutStopped) {
                timedOut = true;
                postLoadResult();
            }
        }
    };

    /**
     * Example: with two ads started, the first success leaves one entry and nothing is posted; the
     * later failure empties the list, so the timeout is stopped and the result posted.
     */
    private void checkAllLoadingFinish() {
        if (loadingAdapters.isEmpty() && !startingLoads) {
            log("checkAllLoadingFinish mLoadingAdapterList is empty");
            // The timeout is stopped before posting so the runnable cannot post the result a
            // second time.
            stopTimeout();
            postLoadResult();
        } else {
            log("checkAllLoadingFinish mLoadingAdapterList is not empty");
        }
    }

    /**
     * Each missing argument fails the load at once with LOAD_ERROR, and no timeout is started in
     * that case.
     */
    private void startLoad(final Context context, final AdSlot adSlot, final MediationCustomServiceConfig serviceConfig) {
        if (context == null) {
            log("context is null");
            CBAdErrorCode errorCode = CBAdErrorCode.LOAD_ERROR;
            callLoadFail(errorCode.code, errorCode.msg + "context is null");
            return;
        }
        if (adSlot == null) {
            log("adSlot is null");
            CBAdErrorCode errorCode = CBAdErrorCode.LOAD_ERROR;
            callLoadFail(errorCode.code, errorCode.msg + "adSlot is null");
            return;
        }
        if (serviceConfig == null) {
            log("serviceConfig is null");
            CBAdErrorCode errorCode = CBAdErrorCode.LOAD_ERROR;
            callLoadFail(errorCode.code, errorCode.msg + "service config is null");
            return;
        }
        adnSlotId = serviceConfig.getADNNetworkSlotId();
        log("ad start Load");
        List<CBAdRitBean.Rit> rits = CBConfigManager.getAdnRitInfos(adnSlotId);
        // A null or empty rit list fails the load straight away and no timeout is started.
        if (rits == null || rits.size() <= 0) {
            log("find rits is empty");
            CBAdErrorCode errorCode = CBAdErrorCode.LOAD_ERROR;
            callLoadFail(errorCode.code, errorCode.msg + serviceConfig.getADNNetworkSlotId() + " can not find rits: " + adnSlotId);
        } else {
            // The timeout is started before any ad is loaded, so the deadline covers the whole
            // auction.
            startTimeout();
            startingLoads = true;
            for (final CBAdRitBean.Rit rit : rits) {
                if (rit == null) {
                    log("skip load, because rit is null");
                    continue;
                }

                CBAdnType adnType = rit.adnType;
                if (adnType == null) {
                    log("skip load, because rit.adnType is null = " + rit);
                    continue;
                }

                // A null ad is skipped and never enters the outstanding list, so it cannot hold up
                // the result.
                final ICBFullScreenAd ad = adnType.createFullScreenAd();
                if (ad == null) {
                    log("skip load, because create FullScreen Ad is null");
                    continue;
                }

                log("start load " + rit);

                // The ad is added before its listener is set and before load is called, so a
                // report that arrives during load finds the ad in the list and removes it.
                loadingAdapters.add(ad);
                ad.setListener(new ICBFullScreenAd.OnFullScreenAdListener() {
                    @Override
                    public void onAdLoadedUIThread() {
                        log("rit id = " + rit.adn_rit_id + ", " + rit.adnType.toString() + " onAdLoadedUIThread");
                        // After a timeout the result has already been posted and the list cleared,
                        // so a late success is ignored.
                        if (isTimedOut()) {
                            log("onAdLoadedUIThread timeout");
                            return;
                        }
                        // The ad is removed before checkAllLoadingFinish runs so the check sees
                        // the updated list.
                        loadingAdapters.remove(ad);
                        handleAdLoaded(ad);
                        checkAllLoadingFinish();
                    }

                    @Override
                    public void onAdLoadFailedUIThread(int code, String message) {
                        log("rit id = " + rit.adn_rit_id + ", " + rit.adnType.toString() + " onAdLoadFailedUIThread code = " + code + " msg = " + message);
                        if (isTimedOut()) {
                            log("onAdLoadFailedUIThread timeout");
                            return;
                        }
                        // A failed ad is told it lost with reason NO_AD and a price of 0.
                        ad.receiveBidResult(false, 0, CBBiddingLossReason.NO_AD.getLossReason(), null);
                        loadingAdapters.remove(ad);
                        checkAllLoadingFinish();
                    }

                    @Override
                    public void onAdVideoCacheUIThread() {
                        log("rit id = " + rit.adn_rit_id + ", " + rit.adnType.toString() + " onAdVideoCacheUIThread");
                        // postAdCached ignores this unless the ad is the chosen one and no loads
                        // are outstanding; postLoadResult tries again for the winner.
                        postAdCached(ad);
                    }

                    @Override
                    public void onFullScreenAdShowUIThread() {
                        log("rit id = " + rit.adn_rit_id + ", " + rit.adnType.toString() + " onFullScreenAdShowUIThread");
                        // Show, error, close, click, complete and skip events are passed straight
                        // to the mediation callbacks without checking which ad raised them.
                        callFullVideoAdShow();
                    }

                    @Override
                    public void onFullScreenAdErrorUIThread() {
                        log("rit id = " + rit.adn_rit_id + "," + rit.adnType.toString() + " onFullScreenAdErrorUIThread");
                        callFullVideoError();
                    }

                    @Override
                    public void onFullScreenAdClosedUIThread() {
                        log("rit id = " + rit.adn_rit_id + "," + rit.adnType.toString() + " onFullScreenAdClosedUIThread");
                        callFullVideoAdClosed();
                    }

                    @Override
                    public void onFullScreenAdClickUIThread() {
                        log("rit id = " + rit.adn_rit_id + ", " + rit.adnType.toString() + " onFullScreenAdClickUIThread");
                        callFullVideoAdClick();
                    }

                    @Override
                    public void onFullVideoCompleteUIThread() {
                        log("rit id = " + rit.adn_rit_id + "," + rit.adnType.toString() + " onFullVideoCompleteUIThread");
                        callFullVideoComplete();
                    }

                    @Override
                    public void onFullScreenAdRewardVerifyUIThread(final ICBFullScreenAd.RewardBean rewardBean) {
                        // The reward item always reports verified. Its getters read the bean each
                        // time they are called rather than copying its values here.
                        callFullVideoRewardVerify(new MediationRewardItem() {
                            @Override
                            public boolean rewardVerify() {
                                return true;
                            }

                            @Override
                            public float getAmount() {
                                return rewardBean.rewardAmount;
                            }

                            @Override
                            public String getRewardName() {
                                return rewardBean.rewardName;
                            }

                            @Override
                            public Map<String, Object> getCustomData() {
                                return rewardBean.customData;
                            }
                        });
                    }

                    @Override
                    public void onFullScreenAdSkippedUIThread() {
                        callFullVideoSkippedVideo();
                    }
                });
                // The request carries the rit id and adn name from the rit, and the reward amount
                // and name from the AdSlot.
                CBBaseAdRequestBean bean = new CBFullScreenAdRequestBean(rit.adn_rit_id, adSlot.getRewardAmount(), adSlot.getRewardName(), rit.adnName);
                // An orientation value of 2 is treated as landscape; any other value is treated as
                // portrait.
                bean.isLandscape = adSlot.getOrientation() == 2;
                ad.load(context, bean);
            }
            startingLoads = false;
            // Runs once after the loop. If every ad already reported inside its load call, the
            // result is posted here; if every rit was skipped, "no ad" fails immediately.
            checkAllLoadingFinish();
        }
    }

    /**
     * Example: A at 5 is chosen first; B at 8 arrives, so A is told LOW_PRICE and B becomes the
     * choice; C at 8 then loses because only a strictly higher eCPM wins, so ties keep the earlier
     * ad.
     */
    private void handleAdLoaded(ICBFullScreenAd ad) {
        if (chosenNetwork == null) {
            log("handledAdLoaded mChosenNetwork is null, select it");
            chosenNetwork = ad;
        } else {
            if (ad.getECPM() > chosenNetwork.getECPM()) {
                log("handledAdLoaded mChosenNetwork is small adnNetwork");
                chosenNetwork.receiveBidResult(false, 0, CBBiddingLossReason.LOW_PRICE.getLossReason(), null);
                chosenNetwork = ad;
            } else {
                log("handledAdLoaded adnNetwork  is small mChosenNetwork");
                ad.receiveBidResult(false, 0, CBBiddingLossReason.LOW_PRICE.getLossReason(), null);
            }
        }
    }

    /**
     * 输出log
     *
     * @param msg 输出内容
     */
    private void log(String msg) {
        CBLogger.log(CBFullScreenAdapter.class.getSimpleName(), adnSlotId, msg);
    }

    /**
     * 上报加载广告成功或者失败
     */
    private void postLoadResult() {
        // No winner means every ad failed, every rit was skipped, or the timeout came before any
        // success.
        if (chosenNetwork == null) {
            log("postLoadResult mChosenNetwork is null");
            CBAdErrorCode errorCode = CBAdErrorCode.LOAD_ERROR;
            callLoadFail(errorCode.code, errorCode.msg + "no ad");
        } else {
            // In bidding mode the winner's eCPM is passed with the success; otherwise success is
            // reported without a price.
            if (isBidding()) {
                double ecpm = chosenNetwork.getECPM();
                log("postLoadResult callLoadSuccess ecpm = " + ecpm);
                callLoadSuccess(ecpm);
            } else {
                log("postLoadResult callLoadSuccess");
                callLoadSuccess();
            }
            // On a timeout with loads still outstanding, the list is not yet cleared, so this
            // posts nothing; a later cache callback from the chosen ad posts it once the list is
            // empty.
            postAdCached(chosenNetwork);
        }

        // The list is non-empty here only when the timeout fired. Each ad still loading is told
        // TIME_OUT, and the list is left empty.
        if (!loadingAdapters.isEmpty()) {
            log("postLoadResult mLoadingAdapterList is not empty");
            for (ICBFullScreenAd adapter : loadingAdapters) {
                adapter.receiveBidResult(false, 0, CBBiddingLossReason.TIME_OUT.getLossReason(), null);
            }
            loadingAdapters.clear();
        }
    }

    private void postAdCached(ICBFullScreenAd ad) {
        // Fires only for the chosen ad, only after every ad was started and no load is outstanding,
        // and only if that ad reports its video as cached.
        if (!startingLoads && loadingAdapters.isEmpty() && chosenNetwork == ad && ad.isAdVideoCached()) {
            log("postAdCached");
            callAdVideoCache();
        }
    }

    @Override
    public void load(final Context context, final AdSlot adSlot, final MediationCustomServiceConfig serviceConfig) {
        // startLoad runs on the UI thread, the same thread the listener callbacks are named for,
        // so the shared fields need no locking.
        CBThreadUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                startLoad(context, adSlot, serviceConfig);
            }
        });
    }

    /**
     * 是否为竞价类型
     *
     * @return 是否竞价
     */
    private boolean isBidding() {
        // A bidding type of 1 is treated as bidding; every other value is treated as non-bidding.
        return getBiddingType() == 1;
    }

    private void startTimeout() {
        // The delay comes from config and is passed to postDelayed, so it is in milliseconds.
        long biddingOutTime = CBConfigManager.biddingOutTime();
        log("start timeout " + biddingOutTime);
        handler.postDelayed(timeoutRunnable, biddingOutTime);
    }

    private void stopTimeout() {
        log("stop timeout");
        timeoutStopped = true;
        // Removing the callback drops a pending run; the flag covers a run that can no longer be
        // removed.
        handler.removeCallbacks(timeoutRunnable);
    }

    private boolean isTimedOut() {
        return timedOut;
    }

    @Override
    public MediationConstant.AdIsReadyStatus isReadyCondition() {
        // Ready only when an ad has won and that ad itself reports ready; before the auction ends,
        // or when no ad loaded, this is not ready.
        if (chosenNetwork != null && chosenNetwork.isReadyStatus()) {
            log("isReady = true");
            return MediationConstant.AdIsReadyStatus.AD_IS_READY;
        } else {
            log("isReady = false");
            return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
        }
    }

    @Override
    public void showAd(Activity activity) {
        log("start showAd");
        if (chosenNetwork != null) {
            // With no chosen ad the call does nothing, and no show or error event is raised.
            chosenNetwork.show(activity);
        }
    }

    @Override
    public void onDestroy() {
        log("onDestroy");
        // The parent's handling runs first, and then the winner is destroyed; losing ads get no
        // destroy call here.
        super.onDestroy();
        if (chosenNetwork != null) {
            chosenNetwork.onDestroy();
        }
    }

    @Override
    public void onPause() {
        log("onPause");
        super.onPause();
        if (chosenNetwork != null) {
            chosenNetwork.onPause();
        }
    }

    @Override
    public void onResume() {
        log("onResume");
        super.onResume();
        if (chosenNetwork != null) {
            chosenNetwork.onResume();
        }
    }

    @Override
    public void receiveBidResult(boolean isWin, double winnerPrice, int loseReason, Map<String, Object> nurlParams) {
        // Only the winner gets the outside bid result; losing ads were already told LOW_PRICE,
        // NO_AD or TIME_OUT during the auction.
        super.receiveBidResult(isWin, winnerPrice, loseReason, nurlParams);
        log("receiveBidResult win = " + isWin + " winnerPrice = " + winnerPrice + " loseReason = " + loseReason + " extra = " + nurlParams);
        if (chosenNetwork != null) {
            chosenNetwork.receiveBidResult(isWin, winnerPrice, loseReason, nurlParams);
        }
    }
}
