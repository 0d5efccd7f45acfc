/*
 * Holds the common URL parameters taken from Host and their cached query string, and also handles
 * request signing and JSON parsing for the network layer. A lock guards the parameter map and its
 * cached string together: an update clears, refills and re-renders both. Readers take the same
 * lock, so they see either the old set or the new one. The cache is first built when the object is
 * initialised. It must be rebuilt through updateUrlParams or notifyUrlParams after Host's values
 * change.
 */
package com.torbedor.app.provider

import android.util.Base64
import com.google.gson.GsonBuilder
import com.torbedor.app.AppConstants
import com.torbedor.app.host.api.host
import com.torbedor.app.net.appendParams
import com.torbedor.app.net.api.HttpParseException
import com.torbedor.app.net.api.HttpSignOptions
import com.torbedor.app.net.api.HttpSignResult
import com.torbedor.app.net.api.IHttp
import com.torbedor.app.net.convertMapToParams
import com.torbedor.security.JNISecurity
import org.json.JSONArray
import org.json.JSONObject
import java.lang.reflect.Type
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

internal object Http : IHttp {

    private val gson = GsonBuilder().create()
    private val urlParams: MutableMap<String, String> = mutableMapOf()
    private val lock = ReentrantLock()

    /**
     * Rendered form of urlParams, written only under the lock and together with the map.
     */
    private var sortedUrlParams: String? = null

    init {
        updateUrlParams()
    }

    private fun encryptAndEncode(origin: String, edition: JNISecurity.EDITION): String {
        val byteArray = origin.toByteArray()
        val encryptByteArray = JNISecurity.c(edition, byteArray)
        return Base64.encodeToString(encryptByteArray, Base64.NO_WRAP)
    }

    private fun updateUrlParams(updateFun: (MutableMap<String, String>) -> Unit) {
        lock.withLock {
            urlParams.clear()
            updateFun(urlParams)
            sortedUrlParams = convertParamsToSortedUrl(urlParams)
        }
    }

    override fun updateUrlParams() {
        updateUrlParams { urlParams ->
            Host.updateUrlParams(urlParams)
        }
    }

    override fun notifyUrlParams() {
        updateUrlParams { urlParams ->
            Host.updateUrlParams(urlParams)
        }
    }

    @Throws(HttpParseException::class)
    override fun <T> parseObject(json: String?, type: Type): T? {
        // A null json gives null without parsing. JSONObject, JSONArray and String targets bypass
        // Gson, and any parsing error becomes an HttpParseException with code -1.
        return json?.let {
            try {
                when (type) {
                    JSONObject::class.java -> JSONObject(json)
                    JSONArray::class.java -> JSONArray(json)
                    String::class.java -> json
                    else -> gson.fromJson<Any>(json, type)
                }
            } catch (e: Exception) {
                throw HttpParseException(-1, "Gson 解析数据异常", e)
            }
        } as T?
    }

    override fun sign(alg: String, origin: String) = runCatching {
        host().DG
        // The same edition is used for every DG
        val edition = JNISecurity.EDITION.DEJIAN
        // Only "RSA-SHA256" produces a signature; any other name, or any exception, gives an empty
        // string.
        when (alg) {
            "RSA-SHA256" -> encryptAndEncode(origin, edition)
            else -> ""
        }
    }.getOrNull() ?: ""

    override fun getUrlParam(key: String) = lock.withLock { urlParams[key] }

    // Without custom params the cached common params are appended; gives up after waiting 10s for the lock
    override fun appendUrlParams(url: String?, params: MutableMap<String, String>?): String? {
        // If the lock is not obtained within 10 seconds, the url is returned without parameters.
        // When params is given, the common values are copied into it and replace caller entries
        // with the same key, so the caller's map is changed.
        if (lock.tryLock(10L, TimeUnit.SECONDS)) {
            try {
                var paramsString = sortedUrlParams
                if (params != null) {
                    params.putAll(urlParams)
                    paramsString = convertMapToParams(params)
                }
                return url?.appendParams(paramsString)
            } finally {
                lock.unlock()
            }
        }
        return url
    }

    override fun getHostPath(host: IHttp.Host): String {
        return when {
            // Only host().DG decides the path: 3 selects the Dg3 path, and any other value selects
            // the default.
            host().DG == 3 -> AppConstants.getDg3HostPath()
            else -> AppConstants.getDefaultHostPath()
        }
    }

    override fun sign(options: HttpSignOptions): HttpSignResult {
        val byteArray = options.origin.toByteArray()
        // True for every DG except 1.
        val edition = host().DG != 1
        val reserve = mutableMapOf<String, String>()
        // A timestamp that is not a number is passed as 0.
        val hashStr = Base64.encodeToString(JNISecurity.d(edition, byteArray, options.timestamp.toLongOrNull() ?: 0L, reserve), Base64.NO_WRAP)
        val sigVer = reserve["X-SIG-Ver"]
        val sigSec = reserve["X-SIG-Sec"]
        // A key missing from reserve becomes the text "null", since toString is called on a
        // nullable String.
        return HttpSignResult(hashStr, sigVer.toString(), sigSec.toString())
    }

    override fun convertParamsToUrl(params: Map<String, String>?, sort: Boolean, encode: Boolean) = convertMapToParams(params)

    override fun convertParamsToSortedUrl(params: Map<String, String>?) = convertMapToParams(params)
}
