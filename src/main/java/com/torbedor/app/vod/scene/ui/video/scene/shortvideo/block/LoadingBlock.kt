/*
 * Shows a centered spinner over the video while the player is loading. Events from the
 * play_back_event observable go through playbackListener to showLoading or dismiss, and a false
 * video_view_bind forces dismiss. showLoading only schedules the spinner 1500 ms later and
 * restarts that delay on each call; once visible, the spinner arms a single timeout check that
 * shows a toast. dismiss hides the spinner, cancels any pending show and disarms the check, and
 * both paths report loading pauses to PlayTimeTracker.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block

import android.annotation.SuppressLint
import android.os.Handler
import android.os.SystemClock
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.bytedance.playerkit.player.Player
import com.bytedance.playerkit.player.playback.VideoView
import com.bytedance.playerkit.utils.event.Dispatcher
import com.bytedance.playerkit.utils.event.Event
import com.torbedor.app.view.block.Block
import com.torbedor.app.vod.scene.R
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.PlayTimeTracker
import com.torbedor.utils.ToastUtil
import com.torbedor.utils.extension.getDp

class LoadingBlock : Block() {

    /**
     * Both the show delay and the timeout check are posted and cancelled through this one handler.
     */
    private var mHandler: Handler? = null
    /**
     * 10 000 ms, counted from when the spinner becomes visible, so about 11.5 s after the first
     * showLoading.
     */
    private val PLAYER_LOADING_TIMEOUT = 10L * 1000
    /**
     * Uptime when the timeout check was armed. 0 means no check is pending, and only then can a
     * new check start.
     */
    private var mStartCheckTime: Long = 0L
    private val mEnableCheckLoading = true

    // 根据播放事件显示或隐藏加载框
    private val playbackListener = Dispatcher.EventListener { event ->
        when (event.code()) {
            // Each branch either asks for the spinner, which appears after a delay, or hides it at
            // once. Code 1001 decides from the player's current buffering and preparing flags, not
            // from the code alone.
            1001 -> {
                val player = event.owner(Player::class.java)
                if (player.isBuffering) {
                    showLoading()
                } else if (player.isPreparing) {
                    showLoading()
                } else {
                    dismiss()
                }
            }

            1002, 1003 -> {
                showLoading()
            }

            1004, 1005, 1006 -> {
                dismiss()
            }

            // These codes show the spinner only if the player is buffering at that moment.
            2004, 3004, 3006 -> {
                val player = event.owner(Player::class.java)
                if (player.isBuffering) {
                    showLoading()
                } else {
                    dismiss()
                }
            }

            2008, 2009, 10003 -> {
                dismiss()
            }

            3007 -> {
                showLoading()
            }

            3008 -> {
                dismiss()
            }

            else -> {}
        }
    }

    /**
     * One shared instance, so removeCallbacks can cancel the exact runnable posted earlier.
     */
    private val mShowRunnable = Runnable { onShowRunnable() }

    private fun onShowRunnable() {
        view?.visibility = View.VISIBLE
        startCheckLoading()
    }


    private fun showLoading() {
        PlayTimeTracker.onPauseStart(PlayTimeTracker.PAUSE_TYPE_LOADING_KEY, this)
        // Removing before posting restarts the delay: calls at 0 ms and 1000 ms make the spinner
        // appear at 2500 ms, and a dismiss inside that window means it never shows.
        mHandler?.removeCallbacks(mShowRunnable)
        mHandler?.postDelayed(mShowRunnable, 1500)
    }

    private val mCheckLoadingRunnable = Runnable { onCheckLoadingTimeout() }
    private fun startCheckLoading() {
        synchronized(mCheckLoadingRunnable) {
            if (mEnableCheckLoading) {
                // Only one check runs at a time. Further shows while a check is armed keep the
                // original start time, so the timeout is not pushed back.
                if (mStartCheckTime > 0L) {
                    return
                }
                mStartCheckTime = SystemClock.uptimeMillis()
                mHandler?.postDelayed(mCheckLoadingRunnable, PLAYER_LOADING_TIMEOUT);
            }
        }
    }

    private fun stopCheckLoading() {
        synchronized(mCheckLoadingRunnable) {
            if (mStartCheckTime > 0L) {
                mHandler?.removeCallbacks(mCheckLoadingRunnable);
                // Clearing to 0 lets the next visible spinner arm a fresh check.
                mStartCheckTime = 0L
            }

        }
    }

    fun dismiss() {
        PlayTimeTracker.onPauseEnd(PlayTimeTracker.PAUSE_TYPE_LOADING_KEY, this)
        // Hiding is immediate, unlike showing. Cancelling mShowRunnable keeps a pending show from
        // bringing the spinner back after dismiss.
        view?.visibility = View.GONE
        mHandler?.removeCallbacks(mShowRunnable)
        stopCheckLoading()
    }

    @SuppressLint("CheckResult")
    override fun onViewCreated() {
        super.onViewCreated()
        // The no-arg Handler uses the calling thread's looper. Until this runs, showLoading and
        // dismiss post nothing.
        mHandler = Handler()
        getObservable("play_back_event", Event::class.java).subscribe {
            playbackListener.onEvent(it)
        }
        getObservable("video_view_bind", Boolean::class.java).subscribe {
            if (!it) {
                dismiss()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, parent: ViewGroup?): View {
        // The inflated root must be a ProgressBar or the cast fails. It starts GONE and becomes
        // visible only through mShowRunnable.
        return (LayoutInflater.from(parent!!.context).inflate(R.layout.loading_block, parent, false) as ProgressBar)
            .also {
                it.layoutParams = FrameLayout.LayoutParams(
                    36f.getDp().toInt(),
                    36f.getDp().toInt()
                ).also { it.gravity = Gravity.CENTER }
            }.also {
                it.visibility = View.GONE
            }
    }

    // 播放器首帧超时
    private fun onPlayerFirstFrameTimeout(player: Player) {

    }

    // 播放中
    private fun onPlayerInPlaybackLoadingTimeout(player: Player) {

    }

    private fun onCheckLoadingTimeout() {
        // Without a VideoView in the shared data, the check ends quietly with no toast.
        val player = getData(VideoView::class.java)?.player() ?: return
        if (player.isInPlaybackState) {
            if (player.isStartWhenPrepared) {
                onPlayerInPlaybackLoadingTimeout(player)
            }
        } else {
            onPlayerFirstFrameTimeout(player)
        }
        // Once a player is found, the toast shows in every branch. mStartCheckTime is not cleared
        // here, so no new check is armed until dismiss runs.
        ToastUtil.centerShow("网络似乎有问题，请检查网络连接")
    }

}
