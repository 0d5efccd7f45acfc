/*
 * Keeps a source list per page and mirrors the shown page's list into source, so readers on other
 * threads see a single list reference. Two writers keep that mirror in step: assigning currentPage
 * looks up its list, and setSources updates source when its page is the current one. Lists are
 * copied on the way in, so later changes to the caller's list aren't seen.
 */
package com.bytedance.playerkit.player.volcengine.daishu.preload

import com.ss.ttvideoengine.strategy.source.StrategySource
import java.util.concurrent.ConcurrentHashMap

/**
 * The per-page preload strategy state: each page's sources, the page now shown and its sources,
 * the playing position and vid, and which vids were pre-rendered. DsPreRenderManager reads it from
 * its worker thread, so the maps are concurrent and the fields volatile.
 */
class DsStrategyManager {

    /** vid → whether a pre-rendered engine was there for it. */
    val renderSuccess: MutableMap<String, Boolean> = ConcurrentHashMap()

    /** page name → that page's sources. */
    private val pageSources: MutableMap<String, List<StrategySource>> = ConcurrentHashMap()

    /** The page now shown. Setting it makes [source] that page's sources. */
    @Volatile
    var currentPage: String = ""
        set(value) {
            field = value
            // A page that hasn't been given sources yet makes source null; a later setSources for
            // that page fills it in.
            source = pageSources[value]
        }

    /** The current page's sources; null while that page has none. */
    @Volatile
    var source: List<StrategySource>? = null

    /** The position of the item now playing, in the current page. */
    @Volatile
    var playIndex: Int = 0

    /** The vid now playing. */
    @Volatile
    var currentVid: String = ""

    /**
     * Keeps [sources] as the page's list (null forgets the page), and makes it [source] when the
     * page is the current one.
     */
    fun setSources(pageName: String, sources: List<StrategySource>?) {
        val list = sources?.toList()
        if (list == null) {
            pageSources.remove(pageName)
        } else {
            pageSources[pageName] = list
        }
        // A page other than the current one is only stored, so source is left as it is.
        if (pageName == currentPage) {
            source = list
        }
    }

    /** The vid's (first) position in the page's list, or -1 when the page or the vid isn't there. */
    fun getSourceIndex(vid: String, pageName: String): Int {
        val list = pageSources[pageName] ?: return -1
        // Only the named page is searched, not the current one: vid "v3" in a page holding [v1,
        // v2, v3] gives 2.
        return list.indexOfFirst { it.vid() == vid }
    }
}
