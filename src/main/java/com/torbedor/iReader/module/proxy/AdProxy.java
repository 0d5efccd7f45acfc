package com.torbedor.iReader.module.proxy;

import android.os.Bundle;

import com.torbedor.iReader.module.idriver.Callback;

/**
 * The app's door to its ad module: commands in a Bundle ("transact_command"). No ad network is present in this
 * build, so there is never a reward video: "get_video_data" answers none, "show_video" answers no reward.
 */
public class AdProxy {
    public static final String KEY_VIDEO_AVAILABLE = "video_available";
    public static final String KEY_REWARDED = "video_rewarded";

    public Bundle transact(Bundle param, Callback callback) {
        Bundle result = new Bundle();
        String command = param.getString("transact_command");
        if ("get_video_data".equals(command)) {
            result.putBoolean(KEY_VIDEO_AVAILABLE, false);
            result.putString("video_text", "");
        } else if ("show_video".equals(command)) {
            result.putBoolean(KEY_REWARDED, false);
            if (callback != null) {
                callback.onReply(result);
            }
        }
        return result;
    }
}
