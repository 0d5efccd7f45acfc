/*
 * Keeps a seek bar in step with the player and turns the user's drags on it into seeks. Player
 * events arrive through the "play_back_event" observable and pass through eventListener to
 * handlePlaybackEvent. There they update the bar either from the event's own payload or from the
 * current position, duration and buffered percentage of the player held by the VideoView in the
 * shared data. Motion events posted as "drag_seek_event" are replayed onto the bar. When a drag
 * ends, the seek listener closes the seeking pause in PlayTimeTracker, restores the screen and
 * seeks the player.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.bytedance.playerkit.player.event.InfoBufferingUpdate
import com.bytedance.playerkit.player.event.InfoProgressUpdate
import com.bytedance.playerkit.player.playback.VideoView
import com.bytedance.playerkit.utils.event.Dispatcher
import com.bytedance.playerkit.utils.event.Event
import com.torbedor.app.view.block.Block
import com.torbedor.app.vod.scene.R
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.PlayTimeTracker
import com.torbedor.app.vod.scene.ui.widgets.MediaSeekBar
import com.torbedor.utils.extension.dpToPx

/**
 * Key under which PlayTimeTracker pairs the pause opened when a drag starts with the one closed
 * when it ends.
 */
private const val TASK_SEEKING = "PAUSE_TYPE_SEEKING"
class SeekBlock : Block() {
    /**
     * Counts onSeeking callbacks during one drag and is reset to 0 when the drag ends.
     */
    private var seekCount = 0
    /**
     * Null until onCreateView runs, so every call on it here is null-safe.
     */
    var seekBar: MediaSeekBar? = null
    /**
     * True from event 3010 until event 3011, as set in handlePlaybackEvent.
     */
    var isBuffering = false
    private val eventListener = Dispatcher.EventListener { event: Event ->
        handlePlaybackEvent(
            event
        )
    }
    private fun dispatchEvent(event: Event) {
        eventListener.onEvent(event)
    }

    private fun dispatchDragTouch(motionEvent: MotionEvent) {
        seekBar?.dispatchTouchEvent(motionEvent)
    }

    /**
     * A negative argument leaves that part of the bar unchanged, so callers pass -1 for values an
     * event doesn't carry; for example setProgress(-1, -1, 40) changes only the buffer percent.
     */
    private fun setProgress(currentPosition: Long, duration: Long, bufferPercent: Int) {
        if (duration >= 0)
            seekBar?.setDuration(duration)
        if (currentPosition >= 0)
            seekBar?.setCurrentPosition(currentPosition)
        if (bufferPercent >= 0)
            seekBar?.setBufferPercent(bufferPercent)
    }

    private fun syncProgress() {
        // Does nothing when no VideoView has been put into the shared data or it has no player.
        val player = getData(VideoView::class.java)?.player()
        if (player != null) {
            setProgress(
                player.currentPosition,
                player.duration,
                player.bufferedPercentage
            )
        }
    }

    // Dispatches by the player's event code
    private fun handlePlaybackEvent(event: Event) {
        when (event.code()) {
            2005 -> {
                seekBar?.setPausedState(true)
                syncProgress()
            }

            2004 -> {
                seekBar?.setPausedState(false)
                syncProgress()
            }

            // Both codes share one branch: isBuffering becomes true only for 3010, and only 3011
            // can restart a paused player.
            3010, 3011 -> {
                isBuffering = (event.code() == 3010)
                // 当ENDBUFFER时如果当前是暂停状态播放
                if (getData(VideoView::class.java)?.player()?.isPaused == true && event.code() == 3011) {
                    getData(VideoView::class.java)?.player()?.start()
                }
                syncProgress()
            }

            3009 -> {
                // Only the buffer percent comes from this event; position and duration stay as
                // they are.
                val info = event.cast(InfoBufferingUpdate::class.java)
                setProgress(-1, -1, info.percent)
            }

            3012 -> {
                // Position and duration come from the event payload while the buffer percent is
                // kept.
                val info = event.cast(InfoProgressUpdate::class.java)
                setProgress(info.currentPosition, info.duration, -1)
            }

            2008 -> {
                syncProgress()
            }

        }
    }

    override fun onCreateView(inflater: LayoutInflater?, viewGroup: ViewGroup?): View {
        // Throws if no parent is given, since the context is taken from it.
        val context = viewGroup!!.context
        val bar = MediaSeekBar(context).apply { id = R.id.item_seek_bar }
        seekBar = bar
        bar.layoutParams =
            RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).also {
                it.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                // 8dp on each side, converted to whole pixels.
                it.leftMargin = 8.dpToPx().toInt()
                it.rightMargin = 8.dpToPx().toInt()
            }
        seekBar?.setSeekEnabled(true)
        seekBar?.setPausedState(false)
        seekBar?.setDragEnabled(true)
        seekBar?.setOnSeekListener(
            object : MediaSeekBar.OnSeekListener {
                override fun onSeekStart(position: Long) {
                    // Opens a pause period for the drag and asks other blocks to clear the screen;
                    // onSeekEnd closes both.
                    PlayTimeTracker.onPauseStart(TASK_SEEKING,this@SeekBlock)
                    putData("clear_screen", true)
                }

                override fun onSeekEnd(startPosition: Long, targetPosition: Long) {
                    PlayTimeTracker.onPauseEnd(TASK_SEEKING,this@SeekBlock)
                    putData("on_click", "seek_click")
                    seekCount = 0
                    putData("clear_screen", false)
                    // The seek is issued only after the tracker pause has ended and the screen
                    // state is restored.
                    seekPlayer(targetPosition)
                }

                override fun onSeeking(position: Long) {
                    seekCount++
                }

            }
        )

        return bar
    }
    @SuppressLint("CheckResult")
    override fun onViewCreated() {
        super.onViewCreated()
        // Registers this block so others, such as VideoViewParentBlock, can reach it through
        // getData(SeekBlock::class.java).
        putData(this)

        // These are the events VideoViewBlock republishes under the same key.
        getObservable("play_back_event", Event::class.java).subscribe {
            dispatchEvent(it)
        }

        // Motion events posted under this key are fed to the bar as if it had been touched
        // directly.
        getObservable("drag_seek_event", MotionEvent::class.java).subscribe {
            dispatchDragTouch(it)
        }
    }

    private fun seekPlayer(position: Long) {
        getData(VideoView::class.java)?.player()?.let {
            // Seeks are dropped while the player is not in a playback state.
            if (it.isInPlaybackState) {
                // A completed or paused player is started before seeking, so releasing the bar
                // after the end resumes play from the new position.
                if (it.isCompleted || it.isPaused) {
                    it.start()
                }
                it.seekTo(position)
            }
        }
    }

    fun setBottomMargin(bottomMargin: Int) {
        // Applied as bottom padding of the block's view rather than a layout margin;
        // VideoViewParentBlock calls this with the value stored under "ad_bottom_margin".
        view?.setPadding(0, 0, 0, bottomMargin)
    }
}
