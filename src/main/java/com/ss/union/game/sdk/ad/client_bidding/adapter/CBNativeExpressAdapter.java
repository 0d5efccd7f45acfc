/*
 * Fans one native or express ad request out to every network placement configured for a slot,
 * collects what they return and reports one combined result to the owning CBNativeAdapter. load
 * checks its inputs, looks up the placements, starts a timer on the main looper and starts one
 * loader per placement, keeping each loader in a pending list until it reports. Each success wraps
 * the returned views, merges them into a shared list and trims that list to the requested count by
 * price. The result goes out when nothing is pending or when the timer fires, and once the timer
 * has fired later reports are ignored.
 */
package com.ss.union.game.sdk.ad.client_bidding.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.MediationConstant;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.native_ad.MediationCustomNativeAd;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig;
import com.ss.union.game.sdk.ad.client_bidding.api.ICBNativeExpressAd;
import com.ss.union.game.sdk.ad.client_bidding.bean.CBAdRitBean;
import com.ss.union.game.sdk.ad.client_bidding.bean.CBLGNativeAdView;
import com.ss.union.game.sdk.ad.client_bidding.bean.CBLGNativeExpressAdView;
import com.ss.union.game.sdk.ad.client_bidding.bean.CBMNativeAdView;
import com.ss.union.game.sdk.ad.client_bidding.bean.CBMNativeExpressAdView;
import com.ss.union.game.sdk.ad.client_bidding.bean.CBNativeExpressAdRequestBean;
import com.ss.union.game.sdk.ad.client_bidding.constant.CBAdErrorCode;
import com.ss.union.game.sdk.ad.client_bidding.constant.CBAdnType;
import com.ss.union.game.sdk.ad.client_bidding.manager.CBConfigManager;
import com.ss.union.game.sdk.ad.client_bidding.util.CBLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

class CBNativeExpressAdapter implements CBNativeAdapter.ICBNativeAdapter {

    /**
     * Receives the final success or failure; every report to it is skipped while this is null.
     */
    private CBNativeAdapter mediationLoader;
    /**
     * Empty until load reads it from the service config; it tags every log line and prefixes the
     * id of each wrapped ad.
     */
    private String adnSlotId = "";
    /**
     * At least 1 once load has set it; the merged lists are cut back to this size.
     */
    private int maxAdCount;
    /**
     * Picks which of the two result lists postLoadResult reports; load sets it from the ad style
     * type.
     */
    private boolean isExpressStyle;
    /**
     * Loaders that have started and not yet reported; a result is posted once this is empty and no
     * loads are still starting.
     */
    private final List<ICBNativeExpressAd> loadingAdapterList = new LinkedList<>();
    /**
     * Wrapped express ads from every loader, kept in descending price order whenever trimming has
     * happened.
     */
    private final List<CBMNativeExpressAdView> expressAdList = new LinkedList<>();
    private final List<CBMNativeAdView> nativeAdList = new LinkedList<>();
    /**
     * Set when a result is posted through checkAllLoadingFinish, so the runnable does nothing even
     * if it was already queued.
     */
    private boolean timeoutStopped = false;
    /**
     * Once set, every listener callback returns without touching the pending list or the ad lists.
     */
    private boolean timeoutExpired = false;
    /**
     * Set while load is still starting loaders. A loader that reports inside its load call can
     * empty the pending list before the next one is added, so no result is posted until then.
     */
    private boolean startingLoads = false;
    /**
     * Bound to the main looper, so the timeout runnable runs on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Posts whatever has been collected so far; if the chosen list is still empty, that becomes a
     * failure.
     */
    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            log("timeout runnable run " + timeoutStopped);
            if (!timeoutStopped) {
                timeoutExpired = true;
                postLoadResult();
            }
        }
    };

    public CBNativeExpressAdapter(CBNativeAdapter mediationLoader) {
        this.mediationLoader = mediationLoader;
    }

    /**
     * Reports the list chosen by isExpressStyle, not by which callbacks arrived; an empty chosen
     * list is reported as LOAD_ERROR with "no ad" appended to its message.
     */
    private void postLoadResult() {
        if (!isExpressStyle) {
            if (nativeAdList.isEmpty()) {
                log("postLoadResult is empty call fail");
                CBAdErrorCode cbAdErrorCode = CBAdErrorCode.LOAD_ERROR;
                callLoadFail(cbAdErrorCode.code, cbAdErrorCode.msg + "no ad");
            } else {
                log("postLoadResult is not empty call success");
                callLoadSuccess(nativeAdList);
            }
        } else {
            if (expressAdList.isEmpty()) {
                log("postLoadResult is empty call fail");
                CBAdErrorCode cbAdErrorCode = CBAdErrorCode.LOAD_ERROR;
                callLoadFail(cbAdErrorCode.code, cbAdErrorCode.msg + "no ad");
            } else {
                log("postLoadResult is not empty call success");
                callLoadSuccess(expressAdList);
            }
        }

    }

    private void callLoadFail(int code, String msg) {
        if (mediationLoader != null) {
            mediationLoader.callLoadFail(code, msg);
        }
    }

    private void callLoadSuccess(List<? extends MediationCustomNativeAd> list) {
        if (mediationLoader != null) {
            mediationLoader.callLoadSuccess(list);
        }
    }

    private void log(String msg) {
        CBLogger.log("CBNativeExpressAdapter", adnSlotId, msg);
    }

    /**
     * Callers pass exactly one non-null list; the express list wins if both are given. New ads are
     * appended, and only when the total exceeds maxAdCount is the list sorted by bidding price,
     * highest first, and trimmed from the end. Each dropped ad is told it lost, with price 0 and
     * the LOW_PRICE reason. Example: maxAdCount 2, held prices 5 and 3, new price 4: the sort
     * gives 5, 4, 3, and the 3 is removed and notified.
     */
    private void handleAdLoaded(List<CBMNativeExpressAdView> expressAdViews,
                                List<CBMNativeAdView> nativeAdViews) {
        log("handleAdLoaded");
        if (expressAdViews != null) {
            expressAdList.addAll(expressAdViews);
            if (expressAdList.size() > maxAdCount) {
                log("handleAdLoaded size > adCount");
                // highest price first, so the cheapest ones are dropped from the end
                Collections.sort(expressAdList, new Comparator<CBMNativeExpressAdView>() {
                    @Override
                    public int compare(CBMNativeExpressAdView o1, CBMNativeExpressAdView o2) {
                        // Orders by the sign of the double difference, so a gap of 0.4 still
                        // counts. Collections.sort is stable, so among equal prices the later
                        // arrival sits further back and is dropped first.
                        double sub = o1.getBiddingPrice() - o2.getBiddingPrice();

                        if (sub > 0) {
                            return -1;
                        } else if (sub < 0) {
                            return 1;
                        }
                        return 0;
                    }
                });
                // Removes the last, cheapest entry until the size equals maxAdCount.
                while (expressAdList.size() > maxAdCount) {
                    int lastIndex = expressAdList.size() - 1;
                    log("handleAdLoaded remove lastIndex = " + lastIndex);
                    CBMNativeExpressAdView expressAd = expressAdList.remove(lastIndex);
                    if (expressAd != null) {
                        expressAd.receiveBidResult(false, 0,
                                MediationConstant.BiddingLossReason.LOW_PRICE.getLossReason(),
                                null);
                    }
                }
            }
        } else if (nativeAdViews != null) {
            log("handleAdLoaded size > adCount");
            nativeAdList.addAll(nativeAdViews);
            if (nativeAdList.size() > maxAdCount) {
                // highest price first, so the cheapest ones are dropped from the end
                Collections.sort(nativeAdList, new Comparator<CBMNativeAdView>() {
                    @Override
                    public int compare(CBMNativeAdView o1, CBMNativeAdView o2) {
                        // Same descending price order as the express comparator.
                        double sub = o1.getBiddingPrice() - o2.getBiddingPrice();

                        if (sub > 0) {
                            return -1;
                        } else if (sub < 0) {
                            return 1;
                        }
                        return 0;
                    }
                });
                while (nativeAdList.size() > maxAdCount) {
                    int lastIndex = nativeAdList.size() - 1;
                    log("handleAdLoaded remove lastIndex = " + lastIndex);
                    CBMNativeAdView ad = nativeAdList.remove(lastIndex);
                    if (ad != null) {
                        ad.receiveBidResult(false, 0,
                                MediationConstant.BiddingLossReason.LOW_PRICE.getLossReason(),
                                null);
                    }
                }
            }
        }

    }

    /**
     * Runs after every loader report and once at the end of load. The startingLoads guard stops a
     * loader that answers synchronously from posting while others are still to be started.
     * Stopping the timer first keeps the runnable from posting a second result.
     */
    private void checkAllLoadingFinish() {
        if (loadingAdapterList.isEmpty() && !startingLoads) {
            log("checkAllLoadingFinish mLoadingAdapterList is empty");
            stopTimeout();
            postLoadResult();
        } else {
            log("checkAllLoadingFinish mLoadingAdapterList is not empty");
        }
    }

    private void stopTimeout() {
        log("stop timeout");
        timeoutStopped = true;
        handler.removeCallbacks(timeoutRunnable);
    }

    private void startTimeout() {
        // Handler.postDelayed reads this delay in milliseconds.
        long outTime = CBConfigManager.biddingOutTime();
        log("start timeout " + outTime);
        handler.postDelayed(timeoutRunnable, outTime);

    }

    private boolean isTimeoutExpired() {
        return timeoutExpired;
    }

    /**
     * True only when a loader is present and its bidding type is 1; this decides whether express
     * ads carry their ECPM or a price of 0.
     */
    private boolean isBidding() {
        return mediationLoader != null && mediationLoader.getBiddingType() == 1;
    }

    @Override
    public void load(final Context context, AdSlot adSlot,
                     MediationCustomServiceConfig serviceConfig) {
        // Each missing argument fails the load at once, before the timer starts, so no timeout is
        // left queued.
        if (context == null) {
            log("context is null");
            CBAdErrorCode cbAdErrorCode = CBAdErrorCode.LOAD_ERROR;
            callLoadFail(cbAdErrorCode.code, cbAdErrorCode.msg + "context is null");
            return;
        }
        if (adSlot == null) {
            log("adSlot is null");
            CBAdErrorCode cbAdErrorCode = CBAdErrorCode.LOAD_ERROR;
            callLoadFail(cbAdErrorCode.code, cbAdErrorCode.msg + "adSlot is null");
            return;
        }
        if (serviceConfig == null) {
            log("serviceConfig is null");
            CBAdErrorCode cbAdErrorCode = CBAdErrorCode.LOAD_ERROR;
            callLoadFail(cbAdErrorCode.code, cbAdErrorCode.msg + "service config is null");
            return;
        }
        // Read before the placement lookup, so the failure logs below already carry the slot id.
        adnSlotId = serviceConfig.getADNNetworkSlotId();
        log("ad start Load");

        final List<CBAdRitBean.Rit> rits = CBConfigManager.getAdnRitInfos(adnSlotId);
        // A slot with no placements also fails at once without starting the timer.
        if (rits == null || rits.size() <= 0) {
            log("find rits is empty");
            CBAdErrorCode cbAdErrorCode = CBAdErrorCode.LOAD_ERROR;
            callLoadFail(cbAdErrorCode.code,
                    cbAdErrorCode.msg + serviceConfig.getADNNetworkSlotId() +
                            " can not find rits: " + adnSlotId);
            return;
        }

        // 开始超时
        startTimeout();
        // A count of 0 or less becomes 1, so trimming always keeps at least one ad.
        this.maxAdCount = adSlot.getAdCount();
        if (this.maxAdCount <= 0) {
            this.maxAdCount = 1;
        }

        //获得广告期望的宽度和高度
        int expectedWidth = adSlot.getImgAcceptedWidth();
        int expectedHeight = adSlot.getImgAcceptedHeight();
        // Read once here and captured by every listener created in the loop.
        final boolean isBidding = isBidding();

        isExpressStyle = serviceConfig.getAdStyleType() == 2;

        startingLoads = true;
        for (final CBAdRitBean.Rit rit : rits) {
            if (rit == null) {
                log("skip load, because rit is null");
                continue;
            }
            final CBAdnType adnType = rit.adnType;
            if (adnType == null) {
                log("skip load, because rit.adnType is null = " + rit);
                continue;
            }
            final ICBNativeExpressAd expressAd = adnType.createNativeExpressAd();
            if (expressAd != null) {
                log("start load " + rit);
                // Added before the listener is set and load is called, so a loader that reports
                // synchronously removes itself instead of staying pending.
                loadingAdapterList.add(expressAd);
                expressAd.setListener(new ICBNativeExpressAd.OnNativeExpressAdListener() {
                    @Override
                    public void onAdLoadedUIThread(List<CBLGNativeExpressAdView> lgNativeExpressAdViewList) {
                        log("rit id = " + rit.adn_rit_id + ", " + rit.adnType.toString() + " onAdLoadedUIThread");
                        // The timer has already posted the result, so this loader is left in the
                        // pending list and its ads are not wrapped.
                        if (isTimeoutExpired()) {
                            log("onAdLoadedUIThread timeout");
                            return;
                        }
                        loadingAdapterList.remove(expressAd);

                        // Each non-null view is wrapped with an id of the slot id, an underscore
                        // and the view's own placement id; null views are skipped.
                        List<CBMNativeExpressAdView> list = new ArrayList<>();
                        if (lgNativeExpressAdViewList != null) {
                            for (CBLGNativeExpressAdView lgAdView : lgNativeExpressAdViewList) {
                                if (lgAdView != null) {
                                    CBMNativeExpressAdView mediationAdView =
                                            new CBMNativeExpressAdView(lgAdView,
                                                    adnSlotId + "_" + lgAdView.getLGCustomRitId());
                                    // Outside bidding every express ad gets price 0, so trimming
                                    // then keeps ads in arrival order.
                                    if (isBidding) {
                                        mediationAdView.setBiddingPrice(lgAdView.getECPM());
                                    } else {
                                        mediationAdView.setBiddingPrice(0);
                                    }
                                    // Passes the wrapper back to the source view.
                                    lgAdView.bind(mediationAdView);
                                    list.add(mediationAdView);
                                }
                            }
                        }
                        // A null source list arrives here as an empty list, so the loader still
                        // counts as finished even with no ads.
                        handleAdLoaded(list, null);
                        checkAllLoadingFinish();
                    }

                    @Override
                    public void onAdLoadFailedUIThread(int code, String message) {
                        log("rit id = " + rit.adn_rit_id + ", " + rit.adnType.toString() + " onAdLoadFailedUIThread code = " + code + " msg = " + message);
                        if (isTimeoutExpired()) {
                            log("onAdLoadFailedUIThread timeout");
                            return;
                        }
                        // A failure adds no ads; if this loader was the last one pending and
                        // nothing was collected, the combined result is a failure.
                        loadingAdapterList.remove(expressAd);
                        checkAllLoadingFinish();
                    }

                    @Override
                    public void onNativeAdLoadedUIThread(List<CBLGNativeAdView> lgNativeAdViewList) {
                        log("rit id = " + rit.adn_rit_id + ", " + rit.adnType.toString() + " onAdLoadedUIThread");
                        if (isTimeoutExpired()) {
                            log("onAdLoadedUIThread timeout");
                            return;
                        }
                        loadingAdapterList.remove(expressAd);

                        List<CBMNativeAdView> list = new ArrayList<>();
                        if (lgNativeAdViewList != null) {
                            for (CBLGNativeAdView lgAdView : lgNativeAdViewList) {
                                if (lgAdView != null) {
                                    CBMNativeAdView mediationAdView =
                                            new CBMNativeAdView(lgAdView,
                                                    adnSlotId + "_" + lgAdView.getLGCustomRitId());
                                    // Unlike the express path, the ECPM is used whether or not
                                    // bidding is on.
                                    mediationAdView.setBiddingPrice(lgAdView.getECPM());
                                    // Along with the wrapper, the source view also receives the
                                    // wrapper's direct-download views.
                                    lgAdView.bind(mediationAdView,
                                            mediationAdView.getDirectDownloadViews());
                                    list.add(mediationAdView);
                                }
                            }
                        }
                        handleAdLoaded(null, list);
                        checkAllLoadingFinish();
                    }
                });
                // The request carries the placement id, the expected image size, maxAdCount, the
                // network name, the style type and the original slot.
                expressAd.load(context,
                        new CBNativeExpressAdRequestBean(rit.adn_rit_id, expectedWidth,
                                expectedHeight, maxAdCount, rit.adnName,
                                serviceConfig.getAdStyleType(), adSlot));
            } else {
                // A network type that yields no loader is skipped and never enters the pending
                // list.
                log("skip load, because createBannerAd is null");
            }
        }
        startingLoads = false;
        // Covers the case where no rit produced a loader. The pending list is then empty and a
        // failure is reported at once instead of waiting for the timeout. If every loader already
        // reported inside its load call, the result is posted here.
        checkAllLoadingFinish();
    }
}
