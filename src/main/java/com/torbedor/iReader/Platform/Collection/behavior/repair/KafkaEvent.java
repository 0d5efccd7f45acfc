/*
 * Builds one JSON event record from a topic, a local timestamp, a block of account and device
 * fields and the caller's key/value pairs, and turns it into a string. toJsonString calls
 * buildEventJson, which calls buildPublicParams and buildParamsJson on every call. The time and
 * device values are therefore read when the event is serialized, not when it is constructed. A
 * JSONException in any builder is logged, and the partly filled object is still returned.
 */
package com.torbedor.iReader.Platform.Collection.behavior.repair;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.tools.LOG;

import java.text.SimpleDateFormat;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class KafkaEvent extends EventBase {

    private String topic;

    private Map<String, String> params;

    public KafkaEvent(String topic, Map<String, String> params) {
        // The short constructor fixes the event type to "kafka".
        this("kafka", topic, params);
    }

    public KafkaEvent(String eventType, String topic, Map<String, String> params) {
        super(eventType);
        this.topic = topic;
        // The map is kept by reference, so entries changed before serialization show up in the
        // output.
        this.params = params;
    }


    private JSONObject buildParamsJson() {
        //外层params
        JSONObject jsonObject = new JSONObject();
        try {
            //外层params内部的params
            if (params != null && !params.isEmpty()) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Entries with a null or empty key, or a null value, are dropped; an empty
                    // value is kept. For example, {"a":"", "":"x", "b":null} yields {"a":""}.
                    if (!TextUtils.isEmpty(entry.getKey())  && (null !=entry.getValue())){
                        jsonObject.put(entry.getKey(), entry.getValue());
                    }
                }
            }
        } catch (JSONException e) {
            LOG.E("UserCenter", "generateJsonArrForBizParams::" + e);
        }
        return jsonObject;
    }

    private JSONObject buildPublicParams() {
        JSONObject publicParams = new JSONObject();
        try {
            publicParams.put("user_id", Account.getInstance().getUserName());
            // Each device field is queried from the app context again on every build.
            publicParams.put("device_id", DeviceInfoUtil.getDeviceId(BEvent.getAppContext()));
            publicParams.put("inner_version", DeviceInfoUtil.getInnerVersion(BEvent.getAppContext()));
            publicParams.put("version_code", String.valueOf(24532056));
            publicParams.put("channel_id", Device.CHANNEL_ID);
            publicParams.put("app_platform", "501656");
            publicParams.put("model", DeviceInfor.mBrand + " " + DeviceInfor.mModelNumber);
            publicParams.put("app_package", DeviceInfor.getApkPackageName());
            publicParams.put("sim_num", DeviceInfoUtil.getSimNum(BEvent.getAppContext()));
            publicParams.put("sim_type", DeviceInfoUtil.getSimType(BEvent.getAppContext()));
            publicParams.put("screen_size", DeviceInfoUtil.getScreenSize(BEvent.getAppContext()));
            publicParams.put("oper_sys_ver", DeviceInfor.mAndroidVersion);
            publicParams.put("oper_sys_rom", DeviceInfor.getRomId());
            // Appending "" turns whatever getNetAndApnType returns into its string form.
            publicParams.put("network", DeviceInfor.getNetAndApnType(BEvent.getAppContext()) + "");


        } catch (JSONException e) {
            LOG.E("UserCenter", "generateJsonObjForPublicParams fail::" + e);
        }
        return publicParams;
    }


    @Override
    public String toJsonString() {
        return buildEventJson().toString();
    }


    @SuppressLint("SimpleDateFormat")
    @Override
    JSONObject buildEventJson() {
        // A new formatter is made per call, using the device's default time zone and second
        // precision.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis());
        JSONObject eventJson = new JSONObject();
        try {
            eventJson.put("topic", topic);
            eventJson.put("time", time);
            // The public block and params are nested as objects under their own keys, not merged
            // into the top level.
            eventJson.put("public_params", buildPublicParams());
            eventJson.put("params", buildParamsJson());
        } catch (JSONException e) {
            LOG.E("UserCenter", "prepareEventJSON::" + e);
        }
        return eventJson;
    }


}
