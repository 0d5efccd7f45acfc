/*
 * Shows the current item's record number as a small right-aligned caption at the bottom, and hides
 * it once playback reaches a position threshold. Player events arrive as play_back_event and go
 * through playbackListener. It either re-reads the position from the VideoView's player or takes
 * it from the event, and setProgress then decides visibility. A view_holder_bind of true refreshes
 * the text from the ShortPlayItem in the shared data.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block

import android.annotation.SuppressLint
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.bytedance.playerkit.player.Player
import com.bytedance.playerkit.player.event.InfoBufferingUpdate
import com.bytedance.playerkit.player.event.InfoProgressUpdate
import com.bytedance.playerkit.player.playback.VideoView
import com.bytedance.playerkit.utils.event.Dispatcher
import com.bytedance.playerkit.utils.event.Event
import com.torbedor.app.view.block.Block
import com.torbedor.app.vod.scene.data.ShortPlayDetailResponsePage
import com.torbedor.utils.LOG
import com.torbedor.utils.extension.getDp

/**
 * Shows the record number during the first five seconds of playback.
 */
class RecordNumberBlock : Block() {

    override fun onCreateView(inflater: LayoutInflater?, parent: ViewGroup?): View {
        return TextView(parent?.context).apply {
            textSize = 10f
            setTextColor(Color.parseColor("#4Dffffff"))
            layoutParams =
                RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT).apply {
                    this.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                    this.rightMargin = 16.getDp().toInt()
                }
            gravity = Gravity.RIGHT
            setMaxLines(1)
            ellipsize = TextUtils.TruncateAt.END
            setShadowLayer(2f, 0f, 0f, Color.parseColor("#66000000"))
        }
    }

    @SuppressLint("CheckResult")
    override fun onViewCreated() {
        super.onViewCreated()
        getObservable("view_holder_bind", Boolean::class.java).subscribe {
            if (it) {
                initView()
            }
        }
        // Every event goes to the single listener below, which picks the handling by code.
        getObservable("play_back_event", Event::class.java).subscribe {
            playbackListener.onEvent(it)
        }

    }

    /**
     * Codes not listed here are ignored.
     */
    private val playbackListener = Dispatcher.EventListener { event ->
        when (event.code()) {
            // These events carry no position, so it is read from the player.
            2004, 2005, 2008 -> syncProgress()
            3009 -> {
                val buffering = event.cast(InfoBufferingUpdate::class.java)
                // The -1 position makes setProgress return at once, so buffering updates never
                // change visibility.
                setProgress(-1, -1, buffering.percent);
            }
            3010, 3011 -> {
                // isPaused is true when the player reports paused. Only on 3011 is playback
                // started again, before progress is re-read.
                val isPaused = getData(VideoView::class.java)?.player()?.isPaused ?: false
                if (isPaused && event.code() == 3011) {
                    val data = getData(VideoView::class.java)
                    data?.player()?.start()
                }
                syncProgress()
            }
            3012 -> {
                val progress = event.cast(InfoProgressUpdate::class.java)
                // For example, currentPosition 3000 keeps the text shown, while 6000 hides it.
                setProgress(progress.currentPosition, progress.duration, -1);
            }
        }
    }

    private fun initView() {
        val data = getData(ShortPlayDetailResponsePage.ShortPlayItem::class.java)
        LOG.i("recordNumber:  ${data?.recordNumber}")
        setRecordNumber()
    }

    private fun setProgress(currentPosition: Long, duration: Long, bufferPercent: Int) {
        // A zero or negative position, as on the buffering path, leaves visibility unchanged.
        if (currentPosition <= 0) {
            return
        }
        // Below 5000 ms the text is set and shown again on each update, so seeking back under the
        // threshold shows it again after it was hidden.
        if (currentPosition < 1000 * 5) {
            setRecordNumber()
        } else {
            view?.visibility = View.GONE
        }
    }

    private fun setRecordNumber() {
        val recordNumber = getData(ShortPlayDetailResponsePage.ShortPlayItem::class.java)?.recordNumber
        // A null or empty record number hides the view at any position.
        if (TextUtils.isEmpty(recordNumber)) {
            view?.visibility = View.GONE
            return
        }

        (view as? TextView)?.text = recordNumber
        view?.visibility = View.VISIBLE
    }

    private fun syncProgress() {
        val data = getData(VideoView::class.java)
        val player: Player? = data?.player()
        // With no VideoView or player in the data, nothing changes.
        if (player != null) {
            setProgress(
                player.currentPosition,
                player.duration,
                player.bufferedPercentage
            )
        }
    }
}
