/*
 * Wraps a given VideoView as a block and relays its playback events to the rest of the page. When
 * the view binds to a PlaybackController, playbackListener is attached and "video_view_bind" is
 * published as true; unbinding detaches it and publishes false. Each event is republished as
 * "play_back_event" for blocks such as SeekBlock, and selected codes start or end a play period in
 * PlayTimeTracker. Play-time reports that arrive under "track_play_time" are passed on to
 * AdEventReporter.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.bytedance.playerkit.player.playback.PlaybackController
import com.bytedance.playerkit.player.playback.VideoView
import com.bytedance.playerkit.utils.event.Dispatcher
import com.bytedance.playerkit.utils.event.Event
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.PlayTimeTracker
import com.torbedor.iReader.adThird.AdEventReporter
import org.json.JSONObject

class VideoViewBlock(val videoView: VideoView) : VideoViewListenerBlock() {
    /**
     * Set on the first event 3004 and never reset here, so later 3004 events are ignored by this
     * block.
     */
    var firstFrameShown = false

    private fun handlePlaybackEvent(event: Event) {
        // 传递播放器事件
        putData("play_back_event", event)
        when (event.code()) {
            2004 -> {
                PlayTimeTracker.onPlayStart(this)

            }

            2008 -> {
                // 2008 ends the play period with true, while 1004, 1005 and 1006 end it with
                // false.
                PlayTimeTracker.onPlayEnd(this,true)
            }

            1004 -> {
                PlayTimeTracker.onPlayEnd(this,false)
            }

            1005, 1006 -> {
                PlayTimeTracker.onPlayEnd(this,false)
            }

            3004 -> {

                // Returning here skips only the tracker branch; the event has already been
                // republished above.
                if (firstFrameShown) return
                firstFrameShown = true
                checkFirstFrame()
            }
        }
    }

    @SuppressLint("CheckResult")
    private fun onViewHolderBind(isViewHolderBind: Boolean) {
    }

    private fun onAttachFromWindow(isAttachFromWindow: Boolean) {
    }

    private fun checkFirstFrame() {
        if (!firstFrameShown) {
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, parent: ViewGroup?): View {

        // The view is configured before it is returned as this block's view.
        videoView.setDisplayMode(4)
        videoView.selectDisplayView(0)
        videoView.setPlayScene(1)
        val layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        videoView.layoutParams = layoutParams
        return videoView
    }

    override fun onResume() {
        super.onResume()
        checkFirstFrame()
    }

    override fun onVideoViewBindController(controller: PlaybackController?) {
        putData("video_view_bind", true)
        controller?.apply {
            // The same playbackListener instance is added here and removed on unbind, so the
            // removal matches the registration.
            addPlaybackListener(playbackListener)
        }
    }

    override fun onVideoViewUnbindController(controller: PlaybackController?) {
        putData("video_view_bind", false)
        controller?.apply {
            removePlaybackListener(playbackListener)
        }
    }

    override fun onVideoViewClick(videoView: VideoView?) {

    }

    @SuppressLint("CheckResult")
    override fun onViewCreated() {
        super.onViewCreated()
        // Makes the VideoView reachable through getData(VideoView::class.java), which SeekBlock
        // uses to read and control the player.
        putData(videoView)
        // Registers this block for the VideoView's listener callbacks, such as
        // onVideoViewBindController.
        videoView.addVideoViewListener(this)

        getObservable("view_holder_bind", Boolean::class.java).subscribe {
            onViewHolderBind(it)
        }
        getObservable("is_attach_from_window", Boolean::class.java).subscribe {
            onAttachFromWindow(it)
        }
        // PlayTimeTracker's report of an episode's play goes on to the event collection
        getObservable("track_play_time", JSONObject::class.java).subscribe {
            AdEventReporter.reportEvent("track_play_time", it)
        }
    }

    /**
     * A property initialiser, so the listener exists from construction even though it is declared
     * last.
     */
    private val playbackListener = Dispatcher.EventListener {
        handlePlaybackEvent(it)
    }

}
