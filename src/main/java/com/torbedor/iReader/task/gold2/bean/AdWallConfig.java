/*
 * Collects ad-wall strategy values as strings in one insertion-ordered map and copies them into a
 * Bundle. Each setter stores its value under a fixed name. Calling the same setter again replaces
 * the value but keeps that name's first position. appendCommonAdWallParams writes every stored
 * pair, prefixed, into the Bundle, and toString prints the same map. A setter never called adds no
 * key, so the Bundle lacks that parameter rather than holding null for it.
 */
package com.torbedor.iReader.task.gold2.bean;

import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The ad wall's strategy, as the task server gives it: each value is handed to the ad wall as
 * "param_ad_wall_" + its name.
 */
public class AdWallConfig {
    /** The Bundle key of the minutes one browse of the wall gives. */
    public static final String PARAM_REWARD_COUNT = "param_ad_wall_rewardCount";

    /**
     * LinkedHashMap keeps first-insertion order, so the Bundle receives keys in the order the
     * setters were first called. A null value is kept as is and later written as a null String.
     */
    private final Map<String, String> mValues = new LinkedHashMap<>();

    /**
     * Every setter follows this pattern: the key is the bare field name. For example,
     * setIncrId("7") stores incrId=7, which becomes param_ad_wall_incrId in the Bundle.
     */
    public void setIncrId(String value) {
        mValues.put("incrId", value);
    }

    public void setMinActiveTime(String value) {
        mValues.put("minActiveTime", value);
    }

    public void setMaxActiveTime(String value) {
        mValues.put("maxActiveTime", value);
    }

    public void setMinReadingTime(String value) {
        mValues.put("minReadingTime", value);
    }

    public void setMaxReadingTime(String value) {
        mValues.put("maxReadingTime", value);
    }

    public void setName(String value) {
        mValues.put("name", value);
    }

    public void setClickDisplayFrequency(String value) {
        mValues.put("clickDisplayFrequency", value);
    }

    public void setSlideMisTouchTime(String value) {
        mValues.put("slideMisTouchTime", value);
    }

    public void setRewardRules(String value) {
        mValues.put("rewardRules", value);
    }

    public void setRewardMaxNum(String value) {
        mValues.put("rewardMaxNum", value);
    }

    public void setClickRewardMaxNum(String value) {
        mValues.put("clickRewardMaxNum", value);
    }

    public void setSingleAdRewardMaxNum(String value) {
        mValues.put("singleAdRewardMaxNum", value);
    }

    public void setBrowseExchangeRate(String value) {
        mValues.put("browseExchangeRate", value);
    }

    public void setClickExchangeRate(String value) {
        mValues.put("clickExchangeRate", value);
    }

    public void setTextImgCount(String value) {
        mValues.put("textImgCount", value);
    }

    public void setStopTime(String value) {
        mValues.put("stopTime", value);
    }

    public void setIntervalTime(String value) {
        mValues.put("intervalTime", value);
    }

    public void setSlideMisTouchRate(String value) {
        mValues.put("slideMisTouchRate", value);
    }

    public void setClickLabelCount(String value) {
        mValues.put("clickLabelCount", value);
    }

    public void setClickLabelStopTime(String value) {
        mValues.put("clickLabelStopTime", value);
    }

    public void setGuideStyle(String value) {
        mValues.put("guideStyle", value);
    }

    public void setGuideCount(String value) {
        mValues.put("guideCount", value);
    }

    public void setVisitCount(String value) {
        mValues.put("visitCount", value);
    }

    public void setCountDown(String value) {
        mValues.put("countDown", value);
    }

    public void setRewardType(String value) {
        mValues.put("rewardType", value);
    }

    /**
     * Stored under rewardCount, which the prefix turns into exactly PARAM_REWARD_COUNT, so readers
     * of that constant get this value.
     */
    public void setRewardCount(String value) {
        mValues.put("rewardCount", value);
    }

    public void setClickRewardCount(String value) {
        mValues.put("clickRewardCount", value);
    }

    public void setClickMinStopTime(String value) {
        mValues.put("clickMinStopTime", value);
    }

    public void setShowInformation(String value) {
        mValues.put("showInformation", value);
    }

    public void setInformationCount(String value) {
        mValues.put("informationCount", value);
    }

    public void setInformationPrice(String value) {
        mValues.put("informationPrice", value);
    }

    public void setInformationClickCount(String value) {
        mValues.put("informationClickCount", value);
    }

    public void setInformationClickTime(String value) {
        mValues.put("informationClickTime", value);
    }

    /**
     * Keys already in the bundle with the same prefixed name are overwritten, and all other keys
     * are left alone. With incrId=7 and rewardCount=30 set, the bundle gains param_ad_wall_incrId
     * "7" and param_ad_wall_rewardCount "30".
     */
    public void appendCommonAdWallParams(Bundle bundle) {
        for (Map.Entry<String, String> value : mValues.entrySet()) {
            bundle.putString("param_ad_wall_" + value.getKey(), value.getValue());
        }
    }

    @Override
    public String toString() {
        // The map's own toString supplies braces and key=value pairs, e.g. AdWallConfig{incrId=7,
        // rewardCount=30}.
        return "AdWallConfig" + mValues;
    }
}
