package com.torbedor.iReader.module.idriver.ad;

import android.os.Bundle;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.task.gold2.bean.AdWallConfig;
import com.torbedor.iReader.task.gold2.bean.AdWallTask;
import com.torbedor.iReader.tools.NetUtil;

import org.json.JSONObject;

/**
 * The ad wall ("browse news for listening minutes"): whether it opens at a position comes from the task server's
 * ad-wall task. The wall itself shows the ad network's content; no ad network is present in this build, so a visit
 * ends with no reward.
 */
public class AdUtil {
    /** Asks the task server for the ad-wall task of the position; the callback gets its Bundle, on a worker thread. */
    public static void judgeShowAdWall(String pos, Callback callback) {
        new Thread(() -> {
            AdWallTask task = new AdWallTask();
            String body = NetUtil.get(URL.URL_BASE_PHP + "/task/adwall?pos=" + pos);
            if (body != null) {
                try {
                    JSONObject json = new JSONObject(body);
                    task.groupId = json.optInt("groupId");
                    task.setShowAdWall(json.optInt("showAdWall"));
                    task.setAdWallCount(json.optInt("adWallCount"));
                    task.setAdWallConfig(json.optJSONObject("adWallConfig"));
                } catch (Exception e) {
                    com.torbedor.iReader.tools.LOG.e(e);
                }
            }
            callback.onReply(task.getAdWallBundle());
        }, "ad wall").start();
    }

    /** Opens the wall; with no ad network present, the visit ends without a reward. */
    public static void startAdWall(String pos, Bundle bundle, Callback callback) {
        Bundle result = new Bundle();
        result.putBoolean("listen_ad_wall_gain_ad_wall_reward_command", false);
        callback.onReply(result);
    }

    /** The minutes a visit of the wall gives. */
    public static int getAdWallRewardCount(Bundle bundle) {
        try {
            return Integer.parseInt(bundle.getString(AdWallConfig.PARAM_REWARD_COUNT, "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
