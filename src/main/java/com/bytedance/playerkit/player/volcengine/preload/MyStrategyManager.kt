/*
 * Keeps the feed's source list and a vid-to-position lookup built from it, plus two tuning values
 * in the companion that every instance shares. setSources copies the list and builds the whole
 * lookup in a local map. It then trims and refills sourcesIndex in place and swaps in source last.
 */
package com.bytedance.playerkit.player.volcengine.preload

import com.ss.ttvideoengine.strategy.source.StrategySource
import java.util.concurrent.ConcurrentHashMap

/**
 * The feed's preload strategy state: the feed's sources, each vid's position in them, the
 * playing position and which vids were pre-rendered. PreRenderManager reads it from its worker
 * thread, so the maps are concurrent and the positions volatile.
 */
class MyStrategyManager {

    /** vid → whether a pre-rendered engine was there for it. */
    val renderSuccess: MutableMap<String, Boolean> = ConcurrentHashMap()

    /** The feed's sources, in feed order; null before the first setSources. */
    @Volatile
    var source: List<StrategySource>? = null

    /** vid → its position in [source]; a vid listed twice keeps its first position. */
    val sourcesIndex: MutableMap<String, Int> = ConcurrentHashMap()

    /** The position of the item now playing. */
    @Volatile
    var playIndex: Int = 0

    /** Sets the feed's sources and rebuilds [sourcesIndex] from them. Null clears both. */
    fun setSources(sources: List<StrategySource>?) {
        val list = sources?.toList()
        val index = HashMap<String, Int>()
        list?.forEachIndexed { position, item ->
            val vid: String? = item.vid()
            // Null vids are skipped and only the first position is kept, so [a, b, a] gives a→0
            // and b→1.
            if (vid != null && !index.containsKey(vid)) {
                index[vid] = position
            }
        }
        // Stale vids are dropped in place because sourcesIndex is a fixed val whose map can't be
        // replaced.
        sourcesIndex.keys.retainAll(index.keys)
        sourcesIndex.putAll(index)
        source = list
    }

    companion object {
        /** Whether the items before the playing one are pre-rendered too. */
        @JvmField
        var isRenderPrevious: Boolean = false

        /** How many positions from the playing one are pre-rendered. */
        @JvmField
        var renderCount: Int = 2
    }
}
