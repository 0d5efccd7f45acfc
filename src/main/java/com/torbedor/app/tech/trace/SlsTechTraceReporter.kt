/*
 * Collects setup from the app (loggers, property sources, the result callback, and topic, project
 * and logstore) and sends each reported trace to send on the registered pool. report and
 * registerThreadPool share one lock. send does the one-time configuration fetch, the blacklist
 * check, property merging, compression and the POST, then passes the outcome to the result
 * callback.
 */
package com.torbedor.app.tech.trace

import android.content.Context
import com.google.gson.Gson
import com.torbedor.app.tech.trace.api.AbsTechTrace
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.util.concurrent.ScheduledExecutorService
import java.util.zip.GZIPOutputStream

/**
 * Sends traces to the log service, in the background: each trace's JSON with the static properties and the
 * dynamic ones of the moment, gzipped. Before the first, the blacklist (tags whose value is above 0 are not sent)
 * and the service's configuration are fetched; a trace waits until a thread pool is registered.
 */
object SlsTechTraceReporter {
    /** The service's topic, project and logstore, as the app sets them at init. */
    class Config {
        internal var topicName = ""
        internal var projectName = ""
        internal var logstoreName = ""

        fun setTopic(topic: String) {
            topicName = topic
        }

        fun setProject(project: String) {
            projectName = project
        }

        fun setLogstore(logstore: String) {
            logstoreName = logstore
        }
    }

    /**
     * Copy-on-write, so loggers can be registered while a pool thread iterates them in log.
     */
    private val loggers = java.util.concurrent.CopyOnWriteArrayList<(Any) -> Unit>()
    private var staticProperties = JSONObject()
    private var dynamicProperties: () -> JSONObject = { JSONObject() }
    /**
     * Receives the code (0 for HTTP 200, the status otherwise, -1 on an exception), the request
     * id, the error text, and the raw and gzipped sizes.
     */
    private var result: (Int, String, String, Int, Int) -> Unit = { _, _, _, _, _ -> }
    private val config = Config()
    private var pool: ScheduledExecutorService? = null
    private val pending = mutableListOf<AbsTechTrace>()
    private var blackList: Map<String, Int>? = null
    private var slsConfig: SlsConfig? = null

    fun registerLogger(logger: (Any) -> Unit) {
        loggers.add(logger)
    }

    fun registerStaticProperties(properties: JSONObject) {
        staticProperties = properties
    }

    fun registerDynamicProperties(properties: () -> JSONObject) {
        dynamicProperties = properties
    }

    fun init(context: Context, result: (Int, String, String, Int, Int) -> Unit, configs: (Config) -> Unit) {
        this.result = result
        configs(config)
    }

    @Synchronized
    fun registerThreadPool(pool: ScheduledExecutorService) {
        this.pool = pool
        // Queued traces are flushed under the same lock that report takes, so none slips in
        // between the flush and the pool becoming visible, and they leave in the order they were
        // reported.
        pending.forEach { trace -> pool.execute { send(trace) } }
        pending.clear()
    }

    fun log(msg: Any) {
        loggers.forEach { it(msg) }
    }

    /** Sends the trace in the background. */
    @Synchronized
    fun report(trace: AbsTechTrace) {
        val pool = pool
        if (pool == null) {
            pending.add(trace)
        } else {
            pool.execute { send(trace) }
        }
    }

    private fun send(trace: AbsTechTrace) {
        try {
            // The fetch runs only while blackList is null. A failure sets it to an empty map, so
            // later traces do not retry; if slsConfig was never fetched, they stop at the service
            // check below.
            if (blackList == null) {
                blackList = kotlinx.coroutines.runBlocking { RequestProvider.fetchBlackList() }
                slsConfig = kotlinx.coroutines.runBlocking { RequestProvider.fetchSLSConfig() }
            }
        } catch (e: Exception) {
            log("config: $e")
            blackList = emptyMap()
        }
        val json = JSONObject(Gson().toJson(trace))
        // The trace JSON's "tag" field is looked up, or "" when there is none. With a blacklist of
        // {"crash":1}, a tag of "crash" is dropped, while an unlisted tag reads as 0 and is sent.
        if ((blackList?.get(json.optString("tag")) ?: 0) > 0) {
            log("blacklisted: $trace")
            return
        }
        val sls = slsConfig ?: return log("no log service: $trace")
        // Static properties overwrite trace fields of the same name. The dynamic ones, built fresh
        // for each trace, then overwrite both.
        staticProperties.keys().forEach { json.put(it, staticProperties.get(it)) }
        dynamicProperties().let { dynamic -> dynamic.keys().forEach { json.put(it, dynamic.get(it)) } }
        val bytes = json.toString().toByteArray()
        val zipped = ByteArrayOutputStream().also { out -> GZIPOutputStream(out).use { it.write(bytes) } }.toByteArray()
        try {
            val connection = java.net.URL(sls.endpoint).openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Encoding", "gzip")
            // A value set through Config wins, and an empty one falls back to the service
            // configuration: with no project set, sls.project is used. The topic has no fallback.
            connection.setRequestProperty("x-sls-project", config.projectName.ifEmpty { sls.project })
            connection.setRequestProperty("x-sls-logstore", config.logstoreName.ifEmpty { sls.logstore })
            connection.setRequestProperty("x-sls-topic", config.topicName)
            connection.outputStream.use { it.write(zipped) }
            val code = connection.responseCode
            val reqId = connection.getHeaderField("x-request-id") ?: ""
            result(if (code == 200) 0 else code, reqId, if (code == 200) "" else connection.responseMessage ?: "", bytes.size, zipped.size)
        } catch (e: Exception) {
            result(-1, "", e.toString(), bytes.size, zipped.size)
        }
    }
}
