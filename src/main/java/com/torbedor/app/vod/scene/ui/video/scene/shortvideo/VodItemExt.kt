/*
 * Converts a list of feed items into strategy sources for the Volcengine player, using the
 * player's shared cache key factory and track selector.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo

import com.bytedance.playerkit.player.source.MediaSource
import com.bytedance.playerkit.player.volcengine.Mapper
import com.bytedance.playerkit.player.volcengine.VolcPlayerInit
import com.ss.ttvideoengine.strategy.source.StrategySource
import com.torbedor.app.vod.scene.api.VodItem
import com.torbedor.app.vod.scene.data.ShortPlayDetailResponsePage.ShortPlayItem
import com.torbedor.app.vod.scene.data.toMediaSource

fun List<VodItem>?.strategySources(): List<StrategySource?>? {
    if (this == null) {
        return null
    }
    // Null and empty input both give null rather than an empty list.
    if (this.isEmpty()) {
        return null
    }
    val mediaSources = mutableListOf<MediaSource>()
    // Items other than ShortPlayItem are dropped. A non-empty list without any of them therefore
    // hands the mapper an empty list.
    this.filterIsInstance<ShortPlayItem>().forEach {
        mediaSources.add(it.toMediaSource())
    }
    return Mapper.mediaSources2StrategySources(
        mediaSources,
        VolcPlayerInit.getCacheKeyFactory(),
        VolcPlayerInit.getTrackSelector(),
        1
    )
}
