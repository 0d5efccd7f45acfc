/*
 * Creates and keeps pre-render engines for strategy sources, keyed by video id, so a later caller
 * can fetch one or take it back by that id. init supplies the index provider that checkIndex uses
 * to rank ids, and checkIndex releases stored engines that fall outside a window around a given
 * id.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.preRender

import android.content.Context

import com.bytedance.playerkit.player.volcengine.createPreRenderEngine
import com.ss.ttvideoengine.TTVideoEngine
import com.ss.ttvideoengine.preRender.EngineFactory
import com.ss.ttvideoengine.source.Source
import com.ss.ttvideoengine.strategy.source.StrategySource

import java.util.concurrent.ConcurrentHashMap
import kotlin.math.abs

class DefaultEngineFactory : EngineFactory {

    private var mContext: Context? = null

    private val engines = ConcurrentHashMap<String, TTVideoEngine>()

    var onCreateEngine: EngineIndexProvider? = null

    fun init(context: Context?, onCreateEngine: EngineIndexProvider) {
        mContext = context
        this.onCreateEngine = onCreateEngine
    }

    fun checkIndex(vid: String) {
        // Pruning starts only at four or more stored engines. With startIndex 5, an engine at
        // index 3 is released (5 > 4), one at 4 is kept, one at 9 is released (9 - 5 > 3) and one
        // at 8 is kept. With no provider both indices are 0 and nothing is released.
        if (engines.size > 3) {
            for (engine in engines) {
                val startIndex = onCreateEngine?.getIndex(vid) ?: 0
                val vidIndex = onCreateEngine?.getIndex(engine.key) ?: 0
                when {
                    startIndex > vidIndex + 1 -> {
                        engines.remove(engine.key)?.releaseAsync()
                    }
                    startIndex < vidIndex -> {
                        if (abs(vidIndex - startIndex) > 3) {
                            engines.remove(engine.key)?.releaseAsync()
                        }
                    }
                }
            }

        }
    }


    fun clear() {
        for (engine in engines.values) {
            engine.releaseAsync()
        }
        engines.clear()
    }

    fun setCurrentVid(vid: String) {
    }

    /**
     * create独立engine，用于预加载
     */
    override fun createEngine(source: Source?): TTVideoEngine? {
        // Only StrategySource inputs get an engine; any other source, or null, yields null and
        // nothing is stored.
        return if (source is StrategySource) {
            val engine = source.createPreRenderEngine()
            if (engine != null) {
                engine.setIntOption(100, 0)
                engines[source.vid()] = engine
            }
            engine
        } else {
            null
        }
    }

    /**
     * 获取预渲染engine
     */
    fun getEngine(vid: String?): TTVideoEngine? {
        return vid?.let { engines[it] }
    }

    /**
     * 从engines中移除预渲染engine
     */
    fun removeEngine(vid: String?): TTVideoEngine? {
        return vid?.let { engines.remove(it) }
    }

    fun interface EngineIndexProvider {

        fun getIndex(vid: String): Int

    }

}
