/*
 * Pre-renders videos near the one playing on a page and hands their ready engines to the player.
 * startPreRender filters by page, source and distance from the playing index. startPreRenderInner
 * then queues work on one lazily created worker thread; that work builds a PreRenderController
 * over the shared engine factory, registers it by vid and sweeps out controllers now too far
 * behind or ahead. Listener callbacks and the engine getters record each vid's outcome in
 * manager.renderSuccess. Call init first: without the index provider the sweep reads every index
 * as 0 and drops nothing.
 */
package com.torbedor.shortplay.player.preRender

import android.util.Log
import com.bytedance.playerkit.player.volcengine.daishu.preload.DsStrategyManager
import com.bytedance.playerkit.player.volcengine.preload.MyStrategyManager
import com.ss.ttvideoengine.TTVideoEngine
import com.ss.ttvideoengine.preRender.PreRenderController
import com.ss.ttvideoengine.preRender.PreRenderListener
import com.ss.ttvideoengine.source.Source
import com.ss.ttvideoengine.utils.Error
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.preRender.DefaultEngineFactory
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService

class DsPreRenderManager(
    private var manager: DsStrategyManager,
    var pageName: String
) {
    /**
     * Keyed by vid. It is a concurrent map because the caller's thread (containsKey, stop, clear)
     * and the worker thread both touch it.
     */
    private val sControllers =  ConcurrentHashMap<String, PreRenderController>()
    private var sEngineFactory: DefaultEngineFactory = DefaultEngineFactory()
    /**
     * Created on first use by runOnWorkThread. A single thread runs queued pre-render tasks one at
     * a time, in submission order.
     */
    var mExecutor: ScheduledExecutorService? = null
    var onCreateEngine: DefaultEngineFactory.EngineIndexProvider? = null
    /**
     * Stops every controller and forgets every outcome. The executor is kept, and tasks already
     * queued on it still run afterwards, so they can register controllers again.
     */
    fun clear() {
        manager.renderSuccess.clear()
        sEngineFactory.clear()
        for (controller: PreRenderController in sControllers.values) {
            controller.stop()
        }
        sControllers.clear()
    }

    /**
     * Records whether the factory held an engine for vid, overwriting whatever a listener callback
     * stored for it.
     */
    fun getPreRenderEngine(vid: String): TTVideoEngine? {
        val engine = sEngineFactory.getEngine(vid)
        if (engine != null) {
            manager.renderSuccess.put(vid, true)
        } else {
            manager.renderSuccess.put(vid, false)
        }
        return engine
    }

    /**
     * The provider is stored as well, because the sweep in startPreRenderInner reads indices
     * through it.
     */
    fun init(onCreateEngine: DefaultEngineFactory.EngineIndexProvider) {
        sEngineFactory.init(null, onCreateEngine)
        this.onCreateEngine = onCreateEngine
    }

    /**
     * Stops the vid's controller before taking its engine out of the factory. The sweep below
     * releases the engine it gets back.
     */
    fun removeRenderEngine(vid: String): TTVideoEngine? {
        val controller = sControllers.remove(vid)
        controller?.stop()
        val engine = sEngineFactory.removeEngine(vid)
        if (engine != null) {
            manager.renderSuccess.put(vid, true)
        } else {
            manager.renderSuccess.put(vid, false)
        }
        return engine
    }

    /**
     * Synchronized so that two threads calling at once cannot each create an executor.
     */
    @Synchronized
    fun runOnWorkThread(task: Runnable?) {
        if (mExecutor == null) {
            mExecutor = Executors.newSingleThreadScheduledExecutor()
        }
        mExecutor!!.execute(task)
    }

    fun startPreRender(source: Source) {
        if (pageName != manager.currentPage) return
        if (manager.source == null) return
        val playIndex = manager.playIndex
        val index = manager.getSourceIndex(source.vid(), pageName)
        // The source is not on this page's list.
        if (index==-1) return
        if (!MyStrategyManager.isRenderPrevious) {
            //不需要预渲染当前之前的视频
            if (playIndex - index > 0) return
        }
        // Example: with isRenderPrevious off, playIndex 5 and renderCount 2, index 3 was already
        // rejected above, index 7 passes (|5-7| = 2) and index 8 does not.
        if (Math.abs(playIndex - index) <= MyStrategyManager.renderCount) {
            startPreRenderInner(source)
        }
    }



    fun startPreRenderInner(source: Source) {
        // Read on the caller's thread when the request is made, then used later inside the queued
        // task for the ahead-of-play check.
        val sourceIndex = manager.getSourceIndex(manager.currentVid, pageName)
        if (sControllers.containsKey(source.vid())) {
            return
        }
        runOnWorkThread {
            // Tasks run in order, so a second request queued before the first registered its
            // controller finds it here.
            if (sControllers.containsKey(source.vid())) return@runOnWorkThread
            // The controller builds its engine through the shared factory, so getPreRenderEngine
            // and removeRenderEngine can later find that engine by vid.
            val controller = PreRenderController(sEngineFactory)
            controller.setListener(object : PreRenderListener {
                override fun onPreRenderStart(
                    engine: TTVideoEngine?, source: Source?
                ) {
                }

                override fun onPreRenderError(
                    engine: TTVideoEngine?,
                    source: Source,
                    errorType: Int,
                    error: Error?
                ) {
                    // The failed engine is released and dropped from the factory, so a later
                    // getPreRenderEngine returns null for this vid.
                    if (engine != null) {
                        engine.release()
                        sEngineFactory.removeEngine(source.vid())
                    }
                    stop(source)
                    manager.renderSuccess.put(source.vid(), false)
                }

                override fun onPreRenderSuccess(engine: TTVideoEngine?, source: Source) {
                    manager.renderSuccess.put(source.vid(), true)
                }
            })
            controller.setSource(source)
            controller.start()

            Log.e("dev_items", "sControllers devadd :" + source.vid())
            sControllers.put(source.vid(), controller)
            sEngineFactory.checkIndex(manager.currentVid)
            // Removing entries while iterating is allowed, because a ConcurrentHashMap iterator
            // does not throw on concurrent change.
            val entries: MutableSet<MutableMap.MutableEntry<String, PreRenderController>> = sControllers.entries
            for (entry in entries) {
                val vid = entry.key
                var entryIndex = if (onCreateEngine != null) onCreateEngine!!.getIndex(vid) else 0
                var playIndex = if (onCreateEngine != null) onCreateEngine!!.getIndex(manager.currentVid) else 0
                // entryIndex is the entry's own index. With playing index 5, an entry at 3 is
                // dropped and one at 4 is kept.
                if (playIndex > entryIndex + 1) {
                    // removeRenderEngine already removes and stops this controller and records
                    // renderSuccess for the vid.
                    val engine2 = removeRenderEngine(vid)
                    engine2?.releaseAsync()
                    var controller = sControllers.remove(entry.key)
                    controller?.stop()
                } else if (sourceIndex < entryIndex && Math.abs(entryIndex - sourceIndex) > 3) {
                    val engine = removeRenderEngine(vid)
                    engine?.releaseAsync()
                    var controller = sControllers.remove(entry.key)
                    controller?.stop()
                }
            }
        }
    }

    /**
     * Stops only the controller. Any engine it built stays in the factory.
     */
    fun stop(source: Source) {
        val remove = sControllers.remove(source.vid())
        remove?.stop()
    }

}
