/*
 * Supplies the host app's identity to modules behind IHost: name, context, channel, version
 * numbers and the fixed set of common query parameters. Most values are constants or are read from
 * utility classes on each access, and only the channel is computed once and cached. The context
 * must already be registered with ContextUtils, otherwise applicationContext throws and every
 * getter built on it fails.
 */
package com.torbedor.app.provider

import android.content.Context
import com.chaozh.iReaderFree.R
import com.meituan.android.walle.ChannelReader
import com.torbedor.app.AppConstants
import com.torbedor.app.host.api.IHost
import com.torbedor.iReader.app.ReaderVersion
import com.torbedor.utils.APPUtil
import com.torbedor.utils.ContextUtils
import java.io.File

internal object Host : IHost {

    // Channel written into the installed APK, falls back to the default channel
    private val channelIdLazy: Lazy<String> = lazy {
        // Any failure while reading the channel falls back to the default, including a missing
        // context. The lazy block runs only once, so that first outcome is kept for the life of
        // the process.
        kotlin.runCatching {
            ChannelReader.get(File(ContextUtils.getContext().applicationContext.applicationInfo.sourceDir)).channel
        }.getOrNull() ?: "331097"
    }

    override val isDebug: Boolean
        get() = false

    override val appName: String
        get() = applicationContext.resources.getString(R.string.app_name)

    override val appNameSample: String
        get() = appName

    override val applicationContext: Context
        get() = ContextUtils.getContext() ?: throw Exception("检查是否执行 ContextUtils.init")

    override val channelId: String
        get() = channelIdLazy.value

    override val DG: Int
        get() = ReaderVersion.DEV_ID

    override fun updateUrlParams(params: MutableMap<String, String>) {
        params["pc"] = "10"
        params["p2"] = channelId
        params["p3"] = APPUtil.INNER_VERSION_CODE
        params["p4"] = "501612"
        params["p24"] = "0"
        params["p25"] = APPUtil.VERSION_CODE.toString()
        params["p29"] = AppConstants.getP29Param()
        params["p33"] = APPUtil.getPackageName(applicationContext)
    }

    override val innerVersion: Int
        get() = APPUtil.INNER_VERSION_CODE.toInt()

    override val versionCode: Int
        get() = APPUtil.VERSION_CODE

    override val versionName: String
        get() = "1.3.2"
}
