/*
 * Keeps a process-wide ratio that starts at 0.78 and is driven by a server config read for the
 * given appId. fetchConfig asks AdConfigPrefs whether a successful fetch already happened today.
 * If it did, the stored ttl and time are reapplied. If not, an async GET is enqueued, and a
 * response carrying a data object is saved through AdConfigPrefs and then applied.
 * applyRatioIfFresh changes the ratio only once the config's time has passed. getRatio reads the
 * ratio from any thread, and cancelRequest targets the last enqueued call.
 */
package com.tapsdk.tapad.core;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public final class AdConfigManager {

    /**
     * Volatile so that getRatio sees, without locking, a value written on the OkHttp callback
     * thread; 0.78 equals the stored ttl default of 78 divided by 100.
     */
    private volatile float ratio = 0.78f;

    /**
     * Holds only the latest request; each new fetch overwrites it, so cancelRequest reaches only
     * that one.
     */
    private Call call;

    private static final long DAY_MILLIS = 24 * 60 * 60 * 1000;
    /**
     * Minute precision in the device's default time zone; it is shared across threads, hence the
     * synchronized method that parses with it.
     */
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm");

    private AdConfigManager() {
    }

    public static AdConfigManager getInstance() {
        return InstanceHolder.getInstance();
    }

    public void fetchConfig(final Context context, String appId) {
        if (TextUtils.isEmpty(appId)) {
            return;
        }
        // Reapplying today's stored values lets a config whose time had not yet arrived at fetch
        // time take effect on a later call the same day.
        if (!AdConfigPrefs.needsUpdate(context)) {
            applyRatioIfFresh(AdConfigPrefs.getLastUpdateTtl(context), AdConfigPrefs.getTime(context));
            return;
        }
        try {
            OkHttpClient client = new OkHttpClient().newBuilder()
                    .readTimeout(2000L, TimeUnit.SECONDS)
                    .writeTimeout(2000L, TimeUnit.SECONDS)
                    .connectTimeout(2000L, TimeUnit.SECONDS)
                    .build();

            // The base URL is taken from the tapad.server system property or the built-in default,
            // and appId is added as an encoded query parameter.
            HttpUrl url = HttpUrl
                    .parse(System.getProperty("tapad.server", "https://ads.example") + "/adsCallback/query/queryAppIdConfig")
                    .newBuilder()
                    .addQueryParameter("appId", appId)
                    .build();

            call = client.newCall(new Request.Builder().url(url).build());
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response resp) throws IOException {

                    String response = resp.body().string();
                    try {
                        JSONObject object = new JSONObject(response);
                        JSONObject data = object.optJSONObject("data");
                        // Without data nothing is saved, so the next fetchConfig call fetches
                        // again.
                        if (data == null) {
                            return;
                        }
                        // optString yields "" for a missing ttl, and parseInt then throws; the
                        // catch below skips every save.
                        int ttl = Integer.parseInt(data.optString("ttl"));
                        String time = data.optString("time");

                        // Saving the date marks today as done, so later calls take the
                        // stored-values path instead of the network.
                        AdConfigPrefs.saveLastUpdateTtl(context, ttl);
                        AdConfigPrefs.saveLastUpdateDate(context);
                        AdConfigPrefs.saveTime(context, time);
                        applyRatioIfFresh(ttl, time);
                    } catch (Exception ignore) {
                    }
                }
            });

        } catch (Exception ignore) {
        }
    }

    // ttl is a percentage; it only takes effect once the given time has been reached. Synchronized
    // because the network thread and a caller thread share TIME_FORMAT.
    private synchronized void applyRatioIfFresh(int ttl, String time) {
        // For example, ttl 78 gives 0.78 and ttl 150 gives 1.5, because no range is enforced.
        float newRatio = ttl / 100f;
        try {
            // An empty or malformed time makes parse throw, leaving the ratio unchanged.
            Date date = TIME_FORMAT.parse(time);
            Date now = new Date();
            if (now.getTime() < date.getTime()) {
                return;
            }
            this.ratio = newRatio;
        } catch (Exception ignore) {
        }
    }

    public void cancelRequest() {
        try {
            if (call != null && !call.isCanceled()) {
                call.cancel();
            }
        } catch (Exception ignore) {
        }

    }

    public float getRatio() {
        return this.ratio;
    }

    /**
     * INSTANCE is built when getInstance first loads this class, and JVM class initialization
     * guarantees a single instance across threads.
     */
    public static class InstanceHolder {
        private static final AdConfigManager INSTANCE = new AdConfigManager();

        private InstanceHolder() {
        }

        public static AdConfigManager getInstance() {
            return InstanceHolder.INSTANCE;
        }
    }
}
