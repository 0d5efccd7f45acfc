/*
 * Declares the shared HTTP helper contract together with status-coded exceptions, signing value
 * types, a parser that unwraps a server answer and a minimal GET fetcher. GenericResult and
 * HttpFetcher work without any IHttp implementation, because they use org.json, Gson and
 * HttpURLConnection directly.
 */
package com.torbedor.app.net.api

import java.lang.reflect.Type

/**
 * The shared modules' HTTP helper: the app's common URL params, JSON parsing and request signing.
 */
interface IHttp {
    /** The server a request goes to. */
    enum class Host { DEFAULT }

    fun updateUrlParams()
    fun notifyUrlParams()
    fun <T> parseObject(json: String?, type: Type): T?
    fun sign(alg: String, origin: String): String
    fun sign(options: HttpSignOptions): HttpSignResult
    fun getUrlParam(key: String): String?
    fun appendUrlParams(url: String?, params: MutableMap<String, String>?): String?
    fun getHostPath(host: Host): String
    fun convertParamsToUrl(params: Map<String, String>?, sort: Boolean, encode: Boolean): String
    fun convertParamsToSortedUrl(params: Map<String, String>?): String
}

open class HttpException(val code: Int, message: String?, cause: Throwable? = null) : Exception(message, cause)

class HttpParseException(code: Int, message: String?, cause: Throwable? = null) : HttpException(code, message, cause)

class HttpResponseException(code: Int) : HttpException(code, "HTTP $code")

class HttpSignOptions(val origin: String, val timestamp: String)

class HttpSignResult(val hash: String, val sigVer: String, val sigSec: String)

/** A server answer {code, msg, body}: its body when code is 0. */
class GenericResult<T>(json: String, type: Class<T>) {
    /**
     * Every failure ends as null rather than an exception: bad JSON, a code other than 0 (a
     * missing code counts as -1), or Gson rejecting the body. With {"code":0,"body":{...}} the
     * body is parsed as type. An absent body becomes the text "null", which also gives null.
     */
    private val body: T? = runCatching {
        val answer = org.json.JSONObject(json)
        if (answer.optInt("code", -1) == 0) com.google.gson.Gson().fromJson(answer.opt("body").toString(), type) else null
    }.getOrNull()

    fun getOrNull(): T? = body
}

/** A GET, off the main thread. */
class HttpFetcher {
    class Request {
        var url: String = ""
    }

    class Body(val string: String?)

    class Response(val code: Int, val body: Body)

    /**
     * Switches to the IO dispatcher itself. A malformed or empty url and connection errors
     * propagate to the caller.
     */
    suspend fun fetch(build: Request.() -> Unit): Response = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
        val request = Request().apply(build)
        val connection = java.net.URL(request.url).openConnection() as java.net.HttpURLConnection
        try {
            val code = connection.responseCode
            // Codes of 400 and above read the error stream, which may be missing; in that case the
            // body string is null.
            val stream = if (code < 400) connection.inputStream else connection.errorStream
            Response(code, Body(stream?.use { String(it.readBytes(), Charsets.UTF_8) }))
        } finally {
            connection.disconnect()
        }
    }
}

fun httpFetcher(): HttpFetcher = HttpFetcher()
