/*
 * Fetches the request blacklist and the SLS config over HTTP. For the blacklist, any failure while
 * requesting or reading the JSON (an HTTP status of 400 or more, a null body, malformed JSON) is
 * logged and yields an empty map. A parsed reply with a bad code or no body throws. The SLS config
 * request lets every HTTP failure propagate.
 */
package com.torbedor.app.tech.trace

import com.torbedor.app.net.api.GenericResult
import com.torbedor.app.net.api.HttpParseException
import com.torbedor.app.net.api.HttpResponseException
import com.torbedor.app.net.api.httpFetcher
import org.json.JSONObject

internal class RequestProviderImpl : RequestProvider {

    override suspend fun requestBlackList(): Map<String, Int> {
        val blackList = mutableMapOf<String, Int>()
        // Only request and parse failures are swallowed; server-side errors below propagate
        val jsonObject = try {
            val response = httpFetcher().fetch { url = ServerUrls.blackListUrl() }
            if (response.code >= 400) {
                // Thrown inside the try, so the catch below turns it into an empty blacklist.
                throw HttpResponseException(response.code)
            }
            val result = response.body.string
                ?: throw HttpParseException(-1, "HttpResponse 解析结果为null")
            JSONObject(result)
        } catch (e: Exception) {
            SlsTechTraceReporter.log(msg = "【黑名单】初始化失败 $e")
            return blackList
        }
        SlsTechTraceReporter.log(msg = "【黑名单】服务端 $jsonObject")
        // A missing "code" becomes -1 and is treated as an error.
        val code = jsonObject.optInt("code", -1)
        if (code != 0) {
            throw HttpParseException(code, "服务端返回code错误，code = $code，msg = ${jsonObject.optString("msg")}")
        }
        val body = jsonObject.optJSONObject("body") ?: throw HttpParseException(
            code, "服务端返回body错误，body = null"
        )
        // A valid reply without config_data is not an error and yields an empty map.
        val config = body.optJSONObject("config_data") ?: return blackList
        val keys = config.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            // Entries whose value is not an integer are skipped one by one. For example
            // {"a":"5","b":"x"} gives {a=5}.
            runCatching {
                val value = config.optString(key)
                blackList[key] = value.toInt()
            }
        }
        return blackList
    }

    override suspend fun requestSLSConfig(): SlsConfig? {
        val response = httpFetcher().fetch { url = ServerUrls.slsConfigUrl() }
        // Unlike the blacklist, an error status here is not caught and reaches the caller.
        if (response.code >= 400) {
            throw HttpResponseException(response.code)
        }
        val result = response.body.string
            ?: throw HttpParseException(-1, "HttpResponse 解析结果为null")
        return GenericResult(result, SlsConfig::class.java).getOrNull()
    }
}
