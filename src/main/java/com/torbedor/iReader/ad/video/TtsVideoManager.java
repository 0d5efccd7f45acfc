/*
 * Reward-video settings for listening. Two methods return fixed Bundles of counts and minutes.
 * isVideoAvailable asks the ad module, through its proxy, whether a video exists for a position.
 */
package com.torbedor.iReader.ad.video;

import android.os.Bundle;

import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;

/**
 * The reward-video rules of listening: what a video gives, and whether one can be watched.
 */
public class TtsVideoManager {
    /** What a video gives at a position: chapters to download, and the minutes between two videos. */
    public static Bundle getVideoConfig(String reward, String tactic, int feeUnit) {
        Bundle bundle = new Bundle();
        bundle.putInt("param_get_down_chap_num", 10);
        bundle.putInt("param_get_watch_interval", 30);
        return bundle;
    }

    /** Listening minutes: given by one video, and given each day. */
    public static Bundle getTtsVideoConfig() {
        Bundle bundle = new Bundle();
        bundle.putInt("param_tts_video_single_convert_duration", 30);
        bundle.putInt("param_tts_video_single_day_gift_time", 15);
        return bundle;
    }

    /** Whether the ad module has a video for the position. */
    public static boolean isVideoAvailable(String reward, String tactic, int feeUnit) {
        // With no ad module the answer is false, and nothing is asked.
        AdProxy proxy = (AdProxy) ProxyFactory.createProxy(AdProxy.class);
        if (proxy == null) {
            return false;
        }
        Bundle param = new Bundle();
        // The ad module reads the command, the position and the fee unit from the Bundle. The flag
        // comes back in its reply Bundle and defaults to false when it is absent.
        param.putString("transact_command", "get_video_data");
        param.putString("reward_video_position", reward);
        param.putInt("param_fee_unit", feeUnit);
        return proxy.transact(param, null).getBoolean(AdProxy.KEY_VIDEO_AVAILABLE, false);
    }
}
