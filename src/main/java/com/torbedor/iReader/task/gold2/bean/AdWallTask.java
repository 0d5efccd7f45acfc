/*
 * Holds the ad-wall settings for one gold task and turns them into a Bundle of extras.
 * setAdWallCount, setShowAdWall and setAdWallConfig fill three fields. isValid accepts the task
 * only when a config object exists and the count is positive. getAdWallBundle reads the same
 * fields plus the inherited groupId. Without a config the bundle carries fallback values and none
 * of the config-specific keys, so the fields should be set before the bundle is built.
 */
package com.torbedor.iReader.task.gold2.bean;

import android.os.Bundle;

import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;

import org.json.JSONObject;

public class AdWallTask extends GoldTasknd {
    /**
     * Number of ad-wall shows, copied into the bundle as param_ad_wall_show_counts; isValid
     * requires it to be above zero.
     */
    private int adWallCount;
    /**
     * Show switch kept as an int flag: only the value 1 turns the wall on, and any other value
     * leaves it off.
     */
    private int showAdWall;
    private AdWallConfig adWallConfig;


    /*
    * 组织并返回一个 广告墙 依赖的 一些 字段bundle
    * */
    public Bundle getAdWallBundle() {

        // Defaults used when no config is set: hidden, both counts -1 and an empty increment id.
        boolean isShowAdWall = false;
        int count = -1;
        int countInVideoPage = -1;
        String incID = "";

        if (adWallConfig != null) {
            if (showAdWall==1){
                isShowAdWall=true;
            }

            count = adWallCount;
            // For example showAdWall 1, adWallCount 3 and groupId 7 produce true, 3, 0 and "7" in
            // the four keys written below.
            incID = String.valueOf(groupId);
            // Once a config exists the video-page count is fixed at 0 rather than read from any
            // field.
            countInVideoPage = 0;
        }

        if (isShowAdWall) {
            if (adWallConfig != null) {
                if (PluginRely.isDebuggable())
                    LOG.D("畅听广告墙#策略", "策略接口返回的数据： " + adWallConfig.toString());
            } else {
                isShowAdWall = false;
            }
        }

        Bundle bundle = new Bundle();

        bundle.putBoolean("COMMAND_AD_WALL_IS_SHOW", isShowAdWall);
        bundle.putInt("param_ad_wall_show_counts", count);
        bundle.putInt("param_ad_wall_video_counts", countInVideoPage);
        bundle.putString("param_ad_wall_inc_id", incID);

        // Config-dependent keys are added only here, so a bundle built without a config holds just
        // the four keys above. The show rule is always "0", with ordering by normal rather than by
        // ecpm.
        if (adWallConfig != null) {
            // 畅听广告墙参数 获取
            adWallConfig.appendCommonAdWallParams(bundle);

            // 构造 畅听 的显示 方式, 写死
            String showRules = "0";
            bundle.putString("param_ad_wall_show_rules", showRules);
            bundle.putBoolean("param_ad_wall_show_rules_by_ecpm", false);
            bundle.putBoolean("param_ad_wall_show_rules_by_normal", true);
        }

        return bundle;
    }

    @Override
    public boolean isValid() {
        // showAdWall is not checked here, so a task that passes can still produce a bundle whose
        // show flag is false.
        return adWallConfig != null &&  adWallCount>0;
    }


    public int getShowAdWall() {
        return showAdWall;
    }

    public void setShowAdWall(int showAdWall) {
        this.showAdWall = showAdWall;
    }

    public int getAdWallCount() {
        return adWallCount;
    }

    public void setAdWallCount(int adWallCount) {
        this.adWallCount = adWallCount;
    }

    /**
     * A new AdWallConfig replaces any earlier one even when config is null, so passing null leaves
     * an empty but non-null config that meets the first half of isValid. optString gives an empty
     * string for each missing key, and every value, numeric ones included, is stored as a string.
     */
    public void setAdWallConfig(JSONObject config) {
        adWallConfig = new AdWallConfig();
        if (config != null) {
            adWallConfig.setIncrId( config.optString("incrId"));
            adWallConfig.setMinActiveTime( config.optString("minActiveTime"));
            adWallConfig.setMaxActiveTime( config.optString("maxActiveTime"));
            adWallConfig.setMinReadingTime( config.optString("minReadingTime"));
            adWallConfig.setMaxReadingTime( config.optString("maxReadingTime"));
            adWallConfig.setName( config.optString("name"));
            adWallConfig.setClickDisplayFrequency( config.optString("clickDisplayFrequency"));
            adWallConfig.setSlideMisTouchTime( config.optString("slideMisTouchTime"));
            adWallConfig.setRewardRules( config.optString("rewardRules"));
            adWallConfig.setRewardMaxNum( config.optString("rewardMaxNum"));
            adWallConfig.setClickRewardMaxNum( config.optString("clickRewardMaxNum"));
            adWallConfig.setSingleAdRewardMaxNum( config.optString("singleAdRewardMaxNum"));
            adWallConfig.setBrowseExchangeRate( config.optString("browseExchangeRate"));
            adWallConfig.setClickExchangeRate( config.optString("clickExchangeRate"));
            adWallConfig.setTextImgCount( config.optString("textImgCount"));
            adWallConfig.setStopTime( config.optString("stopTime"));
            adWallConfig.setIntervalTime( config.optString("intervalTime"));
            adWallConfig.setSlideMisTouchRate( config.optString("slideMisTouchRate"));
            adWallConfig.setClickLabelCount( config.optString("clickLabelCount"));
            adWallConfig.setClickLabelStopTime( config.optString("clickLabelStopTime"));
            adWallConfig.setGuideStyle( config.optString("guideStyle"));
            adWallConfig.setGuideCount( config.optString("guideCount"));
            adWallConfig.setVisitCount( config.optString("visitCount"));
            adWallConfig.setCountDown( config.optString("countDown"));
            adWallConfig.setRewardType( config.optString("rewardType"));
            adWallConfig.setRewardCount( config.optString("rewardCount"));
            adWallConfig.setClickRewardCount( config.optString("clickRewardCount"));
            adWallConfig.setClickMinStopTime( config.optString("clickMinStopTime"));
            adWallConfig.setShowInformation( config.optString("showInformation"));
            adWallConfig.setInformationCount( config.optString("informationCount"));
            adWallConfig.setInformationPrice( config.optString("informationPrice"));
            adWallConfig.setInformationClickCount( config.optString("informationClickCount"));
            adWallConfig.setInformationClickTime( config.optString("informationClickTime"));
        }
    }
}
