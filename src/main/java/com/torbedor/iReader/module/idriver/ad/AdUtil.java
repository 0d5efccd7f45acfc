/*
 * Two round trips to the task server frame an ad-wall visit. judgeShowAdWall fetches the
 * position's task on a worker thread and turns it into a Bundle. startAdWall takes the order id
 * from such a Bundle, opens the task web page, and when that page is destroyed asks the server
 * whether the order was done. It then replies on the main thread with a reward flag and the reward
 * count copied from the Bundle.
 */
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
            // A null body or bad JSON leaves the task at its defaults, and the callback still gets
            // a Bundle.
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
            // Always replies exactly once, on this worker thread, so callers that touch views must
            // switch threads.
            callback.onReply(task.getAdWallBundle());
        }, "ad wall").start();
    }

    /**
     * Opens the wall's task: a page read for the reward (the ad-wall config's incrId is the task's order). When the
     * page closes, the task server says whether the task was done, which is the reward.
     */
    public static void startAdWall(String pos, Bundle bundle, Callback callback) {
        android.app.Activity activity = com.torbedor.iReader.app.APP.getCurrActivity();
        String orderId = bundle == null ? null : bundle.getString("param_ad_wall_incrId");
        // With no current screen or no order id, this replies at once, on the calling thread, with
        // the reward flag false.
        if (activity == null || orderId == null) {
            Bundle result = new Bundle();
            result.putBoolean("listen_ad_wall_gain_ad_wall_reward_command", false);
            callback.onReply(result);
            return;
        }
        android.app.Application app = activity.getApplication();
        // The lifecycle watch is registered before the page starts, so the page's destruction
        // cannot be missed. It ignores every other activity and unregisters itself on the first
        // destroyed task page.
        app.registerActivityLifecycleCallbacks(new android.app.Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityDestroyed(android.app.Activity closed) {
                if (!(closed instanceof cn.soldetix.kkz.KkzTaskWebActivity)) {
                    return;
                }
                app.unregisterActivityLifecycleCallbacks(this);
                new Thread(() -> {
                    String body = com.torbedor.iReader.tools.NetUtil.get(URL.URL_BASE_PHP + "/kkz/status?orderId=" + orderId);
                    Bundle result = new Bundle();
                    // The reward flag is set only when the status body contains the exact text
                    // "done":true; any other body, or a failed request, counts as not done.
                    result.putBoolean("listen_ad_wall_gain_ad_wall_reward_command", body != null && body.contains("\"done\":true"));
                    // The count comes from the Bundle passed in, not from the status answer.
                    result.putString(AdWallConfig.PARAM_REWARD_COUNT, bundle.getString(AdWallConfig.PARAM_REWARD_COUNT, "0"));
                    com.torbedor.iReader.app.IreaderApplication.getInstance().runOnUiThread(() -> callback.onReply(result));
                }, "ad wall result").start();
            }

            public void onActivityCreated(android.app.Activity created, Bundle savedInstanceState) {
            }

            public void onActivityStarted(android.app.Activity started) {
            }

            public void onActivityResumed(android.app.Activity resumed) {
            }

            public void onActivityPaused(android.app.Activity paused) {
            }

            public void onActivityStopped(android.app.Activity stopped) {
            }

            public void onActivitySaveInstanceState(android.app.Activity saved, Bundle outState) {
            }
        });
        // The page address carries the same order id that the status check uses later; the title
        // falls back to pos when the Bundle has no name.
        cn.soldetix.kkz.KkzTaskWebActivity.start(activity, new cn.soldetix.sdk.ConfigModel(orderId, URL.URL_BASE_PHP + "/kkz/article?orderId=" + orderId,
                true, bundle.getString("param_ad_wall_name", pos), true, com.torbedor.iReader.app.Device.CHANNEL_ID,
                String.valueOf(com.torbedor.iReader.account.Account.getInstance().getUserName())));
    }

    /** The minutes a visit of the wall gives. */
    public static int getAdWallRewardCount(Bundle bundle) {
        try {
            // A missing count reads as "0", and a value that is not a whole number, such as "3.5",
            // also gives 0.
            return Integer.parseInt(bundle.getString(AdWallConfig.PARAM_REWARD_COUNT, "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
