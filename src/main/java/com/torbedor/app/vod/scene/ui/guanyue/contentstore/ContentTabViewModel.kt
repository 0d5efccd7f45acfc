/*
 * Fetches the store's navigation and content pages from the server on plain threads and hands the
 * results back on the main looper. initNavKey fills navItems, which observers read, and
 * loadContent answers through its callback. Both requests use Gson to parse the response, and
 * parse turns a content response into a ContentStore or null.
 */
package com.torbedor.app.vod.scene.ui.guanyue.contentstore

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.torbedor.app.contentstore.model.remote.ContentStore
import com.torbedor.iReader.app.URL
import com.torbedor.iReader.tools.NetUtil
import datasource.ContentDataSource
import datasource.NavDataSource
import model.ContentItem
import java.net.URLEncoder
import kotlin.concurrent.thread

/**
 * The store's data from the app's server: the navigation of a nav key, and each navigation entry's pages.
 */
class ContentTabViewModel : ViewModel(), NavDataSource, ContentDataSource {
    override val navItems = MutableLiveData<List<ContentItem>>()
    private var navKey: String? = null
    private val main = Handler(Looper.getMainLooper())

    /** Loads the navigation of [key], once. */
    fun initNavKey(key: String) {
        // Repeat calls with the same key are ignored, even when the first fetch failed. A new key
        // starts another fetch without cancelling the old one, so whichever finishes last sets
        // navItems.
        if (navKey == key) return
        navKey = key
        thread {
            // The key is URL-encoded, and any network or parse failure ends as an empty list,
            // never null.
            val items = NetUtil.get("${URL.URL_BASE_PHP}/store/nav?key=${URLEncoder.encode(key, "UTF-8")}")?.let { json ->
                runCatching {
                    // Expects a JSON object whose list array holds ContentItem objects.
                    JsonParser.parseString(json).asJsonObject.getAsJsonArray("list")
                        .map { Gson().fromJson(it, ContentItem::class.java) }
                }.getOrNull()
            }
            main.post { navItems.value = items ?: emptyList() }
        }
    }

    override fun loadContent(item: ContentItem, page: Int, onResult: (ContentStore?) -> Unit) {
        thread {
            // A failed request or bad JSON gives the callback null, on the main thread.
            val store = NetUtil.get("${URL.URL_BASE_PHP}/store/content?nav=${URLEncoder.encode(item.id, "UTF-8")}&page=$page")
                ?.let { parse(it) }
            main.post { onResult(store) }
        }
    }

    companion object {
        /** The server's JSON as a page of the store; null when it is not one. */
        @JvmStatic
        fun parse(json: String): ContentStore? = runCatching {
            // Gson returns null for empty input, and that case also becomes null here.
            val parsed = Gson().fromJson(json, ContentStore::class.java) ?: return null
            // built again, so the paged base gets the list and page info too
            ContentStore(parsed.section, parsed.pageInfo)
        }.getOrNull()
    }
}
