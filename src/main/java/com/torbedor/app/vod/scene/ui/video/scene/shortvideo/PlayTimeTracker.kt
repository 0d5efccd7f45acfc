/*
 * Measures how long one episode plays, minus time spent loading or seeking, and writes the result
 * into the episode's block as a JSON record under "track_play_time". onPlayStart binds the tracker
 * to the block's item and stamps the start time. onPauseStart and onPauseEnd then add up paused
 * time, and onPlayEnd computes the duration, reports it and resets. All state lives in this single
 * process-wide object, so only one episode is tracked at a time, and a new onPlayStart discards
 * any run that was not reported. Pause and end events are ignored unless the block's item has the
 * same drama id, name and episode id as the tracked one.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo

import com.torbedor.app.view.block.Block
import com.torbedor.app.vod.scene.data.ShortPlayDetailResponsePage.ShortPlayItem
import java.util.UUID
import org.json.JSONObject

object PlayTimeTracker {
    const val PAUSE_TYPE_SEEKING_KEY = "PAUSE_TYPE_SEEKING"
    const val PAUSE_TYPE_LOADING_KEY = "PAUSE_TYPE_LOADING"

    /**
     * Loading and seeking pauses can overlap, and the open pause interval closes only once both
     * flags are false.
     */
    private var isSeekPaused: Boolean = false
    private var isLoadingPaused: Boolean = false

    /**
     * -1 means no run is active, and onPlayEnd returns early in that case.
     */
    private var startTimeMs: Long = -1
    private var dramaId: Int = -1
    private var dramaName: String? = ""
    private var episodeId: Int = -1
    private var pauseStartMs: Long = -1
    private var pausedDurationMs: Long = 0

    /**
     * Kept across consecutive reports for the same drama and episode; see onPlayStart.
     */
    private var playSessionId: String? = null

    private var lastDramaId: Int? = null

    private var lastEpisodeId: Int? = null

    private fun getItemData(block: Block): ShortPlayItem? {
        return block.getData(ShortPlayItem::class.java)
    }

    private fun reportPlayTime(block: Block, playTimeMs: Long, endTimeMs: Long, completed: Boolean) {
        val params = JSONObject()
        params.put("duanju_name", dramaName)
        params.put("duanju_id", dramaId.toString())
        params.put("juji_id", episodeId.toString())
        params.put("stay_time", playTimeMs)
        params.put("start_time", startTimeMs.toString())
        params.put("end_time", endTimeMs.toString())
        params.put("is_complete", completed)
        params.put("playtimes_id", playSessionId ?: "")
        block.putData("track_play_time", params)
    }

    private fun matchCurrentItem(block: Block): ShortPlayItem? {
        val itemData = getItemData(block) ?: return null
        if (dramaId != itemData.dramaId
            || dramaName != itemData.dramaName
            || episodeId != itemData.episodeId
        ) {
            return null
        }
        return itemData
    }

    fun onPauseStart(type: String, block: Block) {
        matchCurrentItem(block) ?: return
        if (type == PAUSE_TYPE_LOADING_KEY) {
            isLoadingPaused = true
        } else if (type == PAUSE_TYPE_SEEKING_KEY) {
            isSeekPaused = true
        }
        // An overlapping second pause keeps the earlier start, so the overlap is counted once.
        if (pauseStartMs == -1L) {
            pauseStartMs = currentTimeMs()
        }
    }

    fun onPauseEnd(type: String, block: Block) {
        matchCurrentItem(block) ?: return
        if (type == PAUSE_TYPE_LOADING_KEY) {
            isLoadingPaused = false
        } else if (type == PAUSE_TYPE_SEEKING_KEY) {
            isSeekPaused = false
        }
        if (pauseStartMs == -1L) {
            return
        }
        // Example: a loading pause starts at 3000 ms, a seek pause at 4000, loading ends at 5000
        // and seeking ends at 6000. Only the last call adds anything, 6000 - 3000 = 3000 ms.
        if (!isLoadingPaused && !isSeekPaused) {
            val pauseEnd = currentTimeMs()
            pausedDurationMs += pauseEnd - pauseStartMs
            pauseStartMs = -1
        }
    }

    private fun currentTimeMs(): Long {
        return System.currentTimeMillis()
    }

    fun onPlayStart(block: Block) {
        val itemData = getItemData(block) ?: return
        // Clears the previous run without reporting it. The last ids and the session id survive
        // the reset.
        resetState()
        dramaId = itemData.dramaId
        dramaName = itemData.dramaName
        episodeId = itemData.episodeId
        startTimeMs = currentTimeMs()

        // The session id is kept while the last reported episode is played again.
        if (playSessionId == null ||
            lastDramaId == null ||
            lastEpisodeId == null ||
            lastDramaId != dramaId ||
            lastEpisodeId != episodeId
        ) {
            playSessionId = UUID.randomUUID().toString()
        }
    }

    private fun resetState() {
        startTimeMs = -1
        dramaId = -1
        dramaName = ""
        episodeId = -1
        pauseStartMs = -1
        pausedDurationMs = 0
        isLoadingPaused = false
        isSeekPaused = false
    }

    private fun saveLastIds() {
        lastDramaId = dramaId
        lastEpisodeId = episodeId
    }

    fun onPlayEnd(block: Block, isComplete: Boolean) {
        matchCurrentItem(block) ?: return
        if (startTimeMs == -1L) {
            return
        }
        val endTimeMs = currentTimeMs()
        // Continuing the example, a start of 1000 and an end of 11000 give 11000 - 1000 - 3000 =
        // 7000 ms. A pause still open at this point is not subtracted.
        val playDuration = endTimeMs - startTimeMs - pausedDurationMs
        reportPlayTime(block, playDuration, endTimeMs, isComplete)
        // Last ids must be saved before resetState overwrites dramaId and episodeId with -1.
        saveLastIds()
        resetState()
    }

    fun clear() {
        // With the last ids null, the next onPlayStart always creates a new session id.
        lastDramaId = null
        lastEpisodeId = null
        resetState()
    }
}
