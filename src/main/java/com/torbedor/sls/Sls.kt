/*
 * Sets up the tech-trace reporter that uploads logs to SLS. It registers a logger, a set of static
 * properties computed once from device, app and build info, and a lambda for dynamic properties
 * such as login, network, time and plugins. It then calls init with a result callback that writes
 * each upload's outcome to the log. For build types other than 3, init also gets a topic, project
 * and logstore override. Last, it registers a single-thread scheduled executor so that sending
 * happens on a background thread.
 */
package com.torbedor.sls

import android.content.Context
import android.os.Build
import com.chaozh.iReaderFree.R
import com.alibaba.fastjson.JSON
import com.torbedor.analytics.SensorsDataAPI
import com.torbedor.analytics.util.DeviceUtils
import com.torbedor.analytics.util.NetworkUtils
import com.torbedor.analytics.util.SensorsDataUtils
import com.torbedor.analytics.util.TimeUtils
import com.torbedor.app.tech.trace.SlsTechTraceReporter
import com.torbedor.iReader.app.Device
import com.torbedor.iReader.app.DeviceInfor
import com.torbedor.iReader.app.ReaderVersion
import com.torbedor.iReader.plugin.PluginManager
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.tools.LOG
import com.torbedor.sls.util.Params
import com.torbedor.sls.util.putIfAbsent
import com.torbedor.sls.util.putIfNotEmpty
import org.json.JSONObject
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicLong

object Sls {
    const val TAG = "SLS"

    /**
     * Puts every field of one upload result into a single error-level log line under the SLS tag.
     */
    private fun logResult(
        resultCode: Int,
        reqId: String,
        errorMessage: String,
        logBytes: Int,
        compressedBytes: Int
    ) {
        LOG.E(
            TAG,
            "resultCode: $resultCode" +
                    ", reqId: $reqId" +
                    ", errorMessage: $errorMessage" +
                    ", logBytes: $logBytes" +
                    ", compressedBytes: $compressedBytes"
        )
    }

    fun initTechTrace(context: Context) {
        SlsTechTraceReporter.apply {
            registerLogger {
                LOG.E(TAG, it.toString())
            }

            // Element 0 is sent as screen_width and element 1 as screen_height.
            val deviceSize = DeviceUtils.getDeviceSize(context)
            // Every value in this object is read once, when initTechTrace runs. Anything that
            // changes later, such as the app version or channel, keeps the value read at startup.
            val staticProperties = JSONObject().putIfNotEmpty(
                "session_id",
                Params.session_id
            ).putIfNotEmpty(
                "project",
                Params.project
            ).putIfNotEmpty(
                "manufacturer", DeviceUtils.getManufacturer()
            ).putIfNotEmpty(
                "model", DeviceUtils.getModel()
            ).putIfNotEmpty(
                "os", DeviceUtils.getOS()
            ).putIfNotEmpty(
                "os_version", Build.VERSION.RELEASE
            ).putIfNotEmpty(
                "lib", Params.lib
            ).putIfNotEmpty(
                "lib_version", "1.0.11.2"
            ).putIfNotEmpty(
                "channel_id", Device.CHANNEL_ID
            ).putIfNotEmpty(
                "app_platform", "501656"
            ).putIfNotEmpty(
                "inner_version", Device.APP_UPDATE_VERSION
            ).putIfNotEmpty(
                "version_code", DeviceInfor.getAppVersionCode(context).toString()
            ).putIfNotEmpty(
                "app_version", DeviceInfor.getAppVersionName()
            ).putIfNotEmpty(
                "app_name", context.resources.getString(R.string.app_name)
            ).putIfNotEmpty(
                "package_name", DeviceInfor.getAppId()
            ).putIfNotEmpty(
                "app_id", Device.APP_ID
            ).putIfNotEmpty(
                "brand", Build.BRAND
            ).putIfAbsent(
                "screen_width",
                deviceSize[0]
            ).putIfAbsent(
                "screen_height",
                deviceSize[1]
            )

            registerStaticProperties(staticProperties)

            // Shared by all calls of the dynamic-property lambda. getAndIncrement gives 0, then 1,
            // then 2, and because the counter is atomic, overlapping calls still get distinct ids.
            val incrementId = AtomicLong()
            // Unlike the static set, this lambda reads login, carrier, orientation, network, time
            // and plugins afresh each time it is invoked.
            registerDynamicProperties {
                JSONObject().putIfAbsent(
                    "increment_id", incrementId.getAndIncrement()
                ).putIfNotEmpty(
                    "login_id", PluginRely.getUserName()
                ).putIfNotEmpty(
                    "carrier", SensorsDataUtils.getCarrier(context)
                ).putIfNotEmpty(
                    "screen_orientation",
                    SensorsDataAPI.sharedInstance().screenOrientation
                ).let { json ->
                    val networkType: String =
                        NetworkUtils.networkType(context)
                    // wifi is true only when networkType equals "WIFI" exactly, with matching
                    // case. Any other value, including an empty one, gives false.
                    json.putIfAbsent(
                        "wifi",
                        "WIFI" == networkType
                    ).putIfNotEmpty(
                        "network_type", networkType
                    ).putIfAbsent(
                        "time",
                        System.currentTimeMillis()
                    ).let {
                        // The timezone_offset key is left out entirely when no offset is
                        // available. When present, the offset is narrowed with toInt.
                        val zoneOffset = TimeUtils.getZoneOffset()
                        if (zoneOffset != null) {
                            it.putIfAbsent(
                                "timezone_offset", zoneOffset.toInt()
                            )
                        } else {
                            // Returns the object unchanged, so the chain of puts continues without
                            // the offset.
                            it
                        }
                    }.putIfNotEmpty(
                        "imei", DeviceInfor.getIMEI()
                    ).putIfNotEmpty(
                        "android_id", DeviceInfor.getAndroidId()
                    ).putIfNotEmpty(
                        "plugin_info", JSON.toJSONString(
                            mutableMapOf<String,String>().also { pluginVersionMap ->
                                PluginManager.getInstalledPlugin().let { pluginsMap ->
                                    pluginsMap.forEach {
                                        // With no plugins, fastjson writes "{}".
                                        pluginVersionMap[it.key] = it.value.version
                                    }
                                }
                            }
                        )
                    ).putIfNotEmpty(
                        "oaid", DeviceInfor.getOaid()
                    )
                }
            }

            // init receives the callback that routes each upload result to logResult, plus a hook
            // that can change the reporter's config.
            init(context,
                result = { resultCode, reqId, errorMessage, logBytes, compressedBytes ->
                    logResult(resultCode, reqId, errorMessage, logBytes, compressedBytes)
                },
                configs = {
                    if (ReaderVersion.BUILD_TYPE != 3) {
                        // Build type 3 keeps whatever topic, project and logstore init sets by
                        // default. Every other build type sends to the names set here.
                        it.setTopic("Dj_topic")
                        it.setProject("zy-apm-log-test")
                        it.setLogstore("zy-apm-log-test")
                    }
                })

            // 注册线程池，以在子线程中发送数据
            registerThreadPool(Executors.newSingleThreadScheduledExecutor())
        }
    }
}
