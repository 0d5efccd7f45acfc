/*
 * Adds a StrategySource extension that returns a new TTVideoEngine for pre-rendering, or null when
 * there is no url; each call builds a separate engine.
 */
package com.bytedance.playerkit.player.volcengine

import com.ss.ttvideoengine.TTVideoEngine
import com.ss.ttvideoengine.strategy.source.StrategySource

/**
 * Builds a separate engine for pre-rendering this source: an engine for the source's vid and url,
 * with no context. Returns null when the url is null or empty, as there is nothing to render.
 */
fun StrategySource.createPreRenderEngine(): TTVideoEngine? {
    val url: String? = url()
    if (url.isNullOrEmpty()) {
        return null
    }
    return TTVideoEngine(null, vid(), url)
}
