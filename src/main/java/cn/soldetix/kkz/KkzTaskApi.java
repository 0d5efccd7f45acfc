/*
 * Wraps the four task endpoints used by the Kkz web page: fetching the task detail, reporting the
 * start, reporting progress per stage, and reporting an exit. Each method builds a small JSON body
 * keyed by the order id and puts the app id and user id into a params map as "channel-code" and
 * "channel-uid". It then posts the body to a URL held on TaskHelper through HttpUtils.post. Only
 * fetchDetail adapts the reply, turning the raw string into a KkzDetailModel for its caller.
 */
package cn.soldetix.kkz;

import cn.soldetix.sdk.HttpUtils;
import cn.soldetix.sdk.TaskHelper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class KkzTaskApi {
    /**
     * Sends one finished stage: click and slide are passed exactly as given (the activity sends 1
     * or 0), and staySeconds carries the stage length. The caller's callback gets the raw
     * HttpUtils outcome unchanged.
     */
    public void reportProgress(String appId, String userId, String orderId,
                               int iClick, int iSlide, int seeSeconds,
                               HttpUtils.RequestCallback taskRequestCallback) {
        JSONObject object = new JSONObject();
        try {
            object.put("orderId", orderId);
            object.put("click", iClick);
            object.put("slide", iSlide);
            object.put("staySeconds", seeSeconds);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("channel-code", appId);
        params.put("channel-uid", userId);
        HttpUtils.post(TaskHelper.progressUrl, params, object.toString(), taskRequestCallback);
    }

    /**
     * Adapts the raw string callback to a typed one. Failure and error both deliver null, so the
     * caller's single onResponse must handle null.
     */
    public void fetchDetail(String appId, String cpUserId, String orderId,
                            HttpUtils.HttpResponse<KkzDetailModel> taskRequestCallback) {
        JSONObject object = new JSONObject();
        try {
            object.put("orderId", orderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("channel-code", appId);
        params.put("channel-uid", cpUserId);
        HttpUtils.post(TaskHelper.detailUrl, params, object.toString(),
                new HttpUtils.RequestCallback() {
                    @Override
                    public void onSuccess(String res) {
                        // A null body leaves the caller's callback uncalled. A parse exception
                        // thrown by the KkzDetailModel constructor is printed and likewise
                        // produces no call.
                        if (taskRequestCallback != null && res != null) {
                            try {
                                taskRequestCallback.onResponse(new KkzDetailModel(res));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFail(int code) {
                        if (taskRequestCallback != null) {
                            taskRequestCallback.onResponse(null);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        taskRequestCallback.onResponse(null);
                    }
                });
    }

    /**
     * Posted with a null callback, so nothing observes the result. Unlike the other bodies, this
     * one also repeats the user id and app id inside the JSON as channelUid and channelCode.
     */
    public void reportExit(String appId, String userId, String orderId, int remainSeconds) {
        JSONObject object = new JSONObject();
        try {
            object.put("orderId", orderId);
            object.put("remainSeconds", remainSeconds);
            object.put("channelUid", userId);
            object.put("channelCode", appId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("channel-code", appId);
        params.put("channel-uid", userId);
        HttpUtils.post(TaskHelper.exitUrl, params, object.toString(), null);
    }

    /**
     * Carries only the order id; the caller's callback receives the raw outcome.
     */
    public void reportStart(String appId, String cpUserId, String orderId,
                            HttpUtils.RequestCallback taskRequestCallback) {
        JSONObject object = new JSONObject();
        try {
            object.put("orderId", orderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("channel-code", appId);
        params.put("channel-uid", cpUserId);
        HttpUtils.post(TaskHelper.startUrl, params, object.toString(), taskRequestCallback);
    }
}
