/*
 * Wraps a GestureDetector so a view's touch handler gets taps, double taps and long presses
 * through one listener. It adds onLongPressEnd, which the detector does not offer. The caller must
 * pass every event to onTouch, and the helper remembers a long press until the next up or cancel.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.util

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

/**
 * Reads taps, double taps and long presses (and the end of a long press) from a view's touches.
 */
class GestureHelper(context: Context?) {
    interface GestureListener {
        fun onSingleTapConfirmed(e: MotionEvent?): Boolean
        fun onDoubleTap(e: MotionEvent?): Boolean
        fun onLongPress(e: MotionEvent?)
        fun onLongPressEnd(event: MotionEvent?): Boolean
        fun shouldInterceptTouch(): Boolean
    }

    private var listener: GestureListener? = null
    private var inLongPress = false

    private val detector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent): Boolean = true

        // With no listener set, gestures are reported as not handled.
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean = listener?.onSingleTapConfirmed(e) ?: false

        override fun onDoubleTap(e: MotionEvent): Boolean = listener?.onDoubleTap(e) ?: false

        override fun onLongPress(e: MotionEvent) {
            inLongPress = true
            listener?.onLongPress(e)
        }
    })

    fun setGestureListener(listener: GestureListener) {
        this.listener = listener
    }

    /** Feeds a touch to the detector; true when the listener wants the touch for itself. */
    fun onTouch(v: View?, event: MotionEvent): Boolean {
        detector.onTouchEvent(event)
        // The detector has no long-press-end callback, so the up or cancel after a long press is
        // caught here and the flag is cleared before the listener is told.
        if (inLongPress && (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL)) {
            inLongPress = false
            listener?.onLongPressEnd(event)
        }
        // The return value comes only from the listener, not from whether a gesture was
        // recognised.
        return listener?.shouldInterceptTouch() ?: false
    }
}
