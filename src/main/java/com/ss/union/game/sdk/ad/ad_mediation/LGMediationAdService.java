/*
 * Declares the ad service contract: switches for personalized ads, location permission and privacy
 * settings, then one load method for each of five ad formats (splash, reward video, interstitial
 * full, native and banner). Each load method returns void, so its result reaches the caller only
 * through the listener passed in, which gets either a load callback carrying the ad object or
 * onError with a code and message. Reward video and interstitial listeners also have a cached
 * callback for when the ad's data is ready. Native loads deliver a list of ads, and every other
 * format delivers a single ad.
 */
package com.ss.union.game.sdk.ad.ad_mediation;

import android.app.Activity;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ss.union.game.sdk.ad.ad_mediation.dto.LGMediationAdInterstitialFullAdDTO;
import com.ss.union.game.sdk.ad.ad_mediation.dto.LGMediationAdNativeAdDTO;
import com.ss.union.game.sdk.ad.ad_mediation.dto.LGMediationAdNativeBannerAdDTO;
import com.ss.union.game.sdk.ad.ad_mediation.dto.LGMediationAdRewardVideoAdDTO;
import com.ss.union.game.sdk.ad.ad_mediation.dto.LGMediationAdSplashAdDTO;
import com.ss.union.game.sdk.ad.ad_mediation.type.LGMediationAdBannerAd;
import com.ss.union.game.sdk.ad.ad_mediation.type.LGMediationAdInterstitialFullAd;
import com.ss.union.game.sdk.ad.ad_mediation.type.LGMediationAdNativeAd;
import com.ss.union.game.sdk.ad.ad_mediation.type.LGMediationAdRewardVideoAd;
import com.ss.union.game.sdk.ad.ad_mediation.type.LGMediationAdSplashAd;

import java.util.List;

import sudu.config.AdPrivacyConfig;

/**
 * 广告获取接口类
 */
public interface LGMediationAdService {
    //==========广告参数配置-个性化推荐等==========
    //广告个性化SWITCH
    void configPersonalAdsSwitchIsOn(boolean isOn);
    //查询当前个性化广告状态
    String personalizedAdsStatus();
    //定位权限信息获取广告时是否获取用户的位置权限
    void setLocationPermissionSwitch(boolean enableLocated);
    //获取当前广告SDK的版本
    String getSDKVersion();
    //获取用户价值分组
    String getUserValueGroup();
    /**
     * Deprecated, so new code should set personalization through configPersonalAdsSwitchIsOn,
     * which stays undeprecated. The parameter name does not say whether true blocks or allows
     * personalized ads.
     */
    @Deprecated
    void blockPersonalizedAds(boolean newState);

    /**
     * This reads the switch written by setLocationPermissionSwitch, whose comment above gives its
     * meaning.
     */
    boolean getLocationPermissionSwitch();
    
    //广告隐私设置
    void setAdPrivacyConfig(@Nullable AdPrivacyConfig config);
     //获取广告隐私设置
    @NonNull
    AdPrivacyConfig getAdPrivacyConfig();
    //更新Oaid
    void updateAdPrivacyConfigOaid(String oaid);
    //==========开屏广告获取==========

    void loadSplashAd(Activity activity, LGMediationAdSplashAdDTO params, LGMediationAdService.MediationSplashAdListener listener);

    /**
     * 开屏广告listener
     */
    public interface MediationSplashAdListener {
        /**
         * 广告请求成功
         **/
        @MainThread
        void onSplashAdLoad(LGMediationAdSplashAd ad);

        /**
         * 广告渲染成功
         **/
        void onSplashRenderSuccess(LGMediationAdSplashAd ad);

        /**
         * 广告请求/渲染失败
         **/
        @MainThread
        void onError(int code, String message);
    }

    //==========激励视频广告获取==========
    void loadRewardAd(Activity activity, LGMediationAdRewardVideoAdDTO params, @NonNull LGMediationAdService.MediationRewardVideoAdListener listener);

    /**
     * 激励视频广告listener
     */
    public interface MediationRewardVideoAdListener {
        /**
         * 广告请求成功
         **/
        @MainThread
        void onRewardVideoAdLoad(LGMediationAdRewardVideoAd ad);

        /**
         * 广告请求成功并且缓存数据也准备好了
         **/
        @MainThread
        void onRewardVideoCached(LGMediationAdRewardVideoAd ad);

        /**
         * 广告请求/渲染失败
         **/
        @MainThread
        void onError(int code, String message);
    }


    //==========插屏全屏广告获取==========
    void loadInterstitialFullAd(Activity activity, LGMediationAdInterstitialFullAdDTO params, LGMediationAdService.MediationInterstitialFullAdListener listener);

    /**
     * 插屏全屏广告listener
     */
    public interface MediationInterstitialFullAdListener {
        /**
         * 广告请求成功
         **/
        void onInterstitialFullAdLoad(LGMediationAdInterstitialFullAd ad);

        /**
         * 广告请求/渲染失败
         **/
        @MainThread
        void onError(int code, String message);

        void onInterstitialFullCached(LGMediationAdInterstitialFullAd ad);
    }

    //==========信息流广告获取==========

    void loadNativeAd(Activity activity, LGMediationAdNativeAdDTO params, LGMediationAdService.MediationNativeAdListener listener);

    /**
     * 信息流广告listener
     */
    public interface MediationNativeAdListener {
        /**
         * 广告请求成功
         **/
        @MainThread
        void onNativeAdLoad(List<LGMediationAdNativeAd> adList);

        /**
         * 广告请求/渲染失败
         **/
        @MainThread
        void onError(int code, String message);
    }

    //==========Banner广告获取==========

    void loadBannerAd(Activity activity, LGMediationAdNativeBannerAdDTO params, LGMediationAdService.MediationBannerAdListener listener);

    /**
     * Banner广告listener
     */
    public interface MediationBannerAdListener {
        /**
         * 广告请求成功
         **/
        @MainThread
        void onBannerAdLoad(LGMediationAdBannerAd ad);

        /**
         * 广告请求/渲染失败
         **/
        @MainThread
        void onError(int code, String message);
    }


}
