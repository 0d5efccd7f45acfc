/*
 * Lets a horizontal drag over this layout go to a SeekSlideListener instead of the children. This
 * happens only when seeking is enabled here and the listener reports itself enabled.
 * dispatchTouchEvent records the down point and checks on each move whether the gesture is a
 * horizontal slide past the touch slop. From then on it consumes every event until the next down.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo

import android.content.Context
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout
import kotlin.math.abs

class SeekSlideFrameLayout(context: Context) : FrameLayout(context) {
    private var downX = 0
    private var downY = 0
    private var touchSlop = 0
    /**
     * Set on the first qualifying move and cleared only on ACTION_DOWN.
     */
    private var isSeekingSlide = false

    private var isSeekEnabled = false

    fun setSeekEnabled(enable: Boolean) {
        this.isSeekEnabled = enable
    }

    fun setSeekSlideListener(listener: SeekSlideListener) {
        this.seekSlideListener = listener
    }

    private var seekSlideListener: SeekSlideListener? = null

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (!isSeekEnabled) {
            return super.dispatchTouchEvent(ev)
        }
        if (seekSlideListener == null || !seekSlideListener!!.isEnable()) {
            return super.dispatchTouchEvent(ev)
        }
        if (ev.action == MotionEvent.ACTION_DOWN) {
            downX = ev.rawX.toInt()
            downY = ev.rawY.toInt()
            isSeekingSlide = false
        }
        if (ev.action == MotionEvent.ACTION_MOVE) {
            // The touch slop is read on the first move and cached for later gestures.
            if (touchSlop == 0) {
                touchSlop = ViewConfiguration.get(context).scaledTouchSlop
            }
            val moveX = ev.rawX.toInt()
            val moveY = ev.rawY.toInt()
            // Example: a move 30 px right and 10 px down with a slop of 16 counts as a slide,
            // while a move 10 px right does not. Moves that are mostly vertical during a slide are
            // consumed but not forwarded.
            if (abs(moveX - downX) > abs(moveY - downY)
                && abs(moveX - downX) > touchSlop
            ) {
                isSeekingSlide = true
                try {
                    if (seekSlideListener != null) {
                        seekSlideListener?.onSeekSlide(ev)
                    }
                } catch (_: Exception) {

                }
            }
        }
        if (ev.action == MotionEvent.ACTION_UP && isSeekingSlide) {
            try {
                if (seekSlideListener != null) {
                    seekSlideListener?.onSeekSlide(ev)
                }
            } catch (_: Exception) {

            }
        }
        // Once sliding, the children stop receiving events. ACTION_CANCEL is consumed without
        // reaching the listener.
        return if (isSeekingSlide) {
            true
        } else super.dispatchTouchEvent(ev)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return super.onInterceptTouchEvent(ev)
    }

    interface SeekSlideListener {
        fun isEnable(): Boolean
        fun onSeekSlide(event: MotionEvent)
    }
}
