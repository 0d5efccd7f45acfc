/*
 * Draws a thin track with buffered and played segments and a thumb, and turns touches into seek
 * callbacks. The host supplies the duration, position, buffer percent and paused state. During a
 * drag, setCurrentPosition is ignored so playback updates do not move the thumb. Touches are
 * handled only when seekEnabled and dragEnabled are both set and the duration is positive.
 */
package com.torbedor.app.vod.scene.ui.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.MotionEvent
import android.view.View

/**
 * A video's seek bar: played and buffered parts of the track and a thumb. Dragging it reports the start, each move
 * and the end of a seek; a drag can also start with a move, as when horizontal drags over the video are handed to it.
 */
class MediaSeekBar(context: Context) : View(context) {
    interface OnSeekListener {
        fun onSeekStart(position: Long)
        fun onSeeking(position: Long)
        fun onSeekEnd(startPosition: Long, targetPosition: Long)
    }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var duration = 0L
    private var currentPosition = 0L
    private var bufferPercent = 0
    private var paused = false
    private var seekEnabled = false
    private var dragEnabled = false
    private var listener: OnSeekListener? = null
    private var dragging = false
    /**
     * Keeps where the drag began so that onSeekEnd can report both ends of the seek.
     */
    private var dragStartPosition = 0L

    fun setDuration(duration: Long) {
        this.duration = duration
        invalidate()
    }

    fun setCurrentPosition(position: Long) {
        // Ignored during a drag; the drag's own position shows until the finger lifts.
        if (!dragging) {
            currentPosition = position
            invalidate()
        }
    }

    fun getCurrentPosition(): Long = currentPosition

    fun setBufferPercent(percent: Int) {
        // Expected to be 0 to 100, since onDraw divides it by 100.
        bufferPercent = percent
        invalidate()
    }

    fun setPausedState(paused: Boolean) {
        this.paused = paused
        invalidate()
    }

    fun setSeekEnabled(enabled: Boolean) {
        seekEnabled = enabled
    }

    fun setDragEnabled(enabled: Boolean) {
        dragEnabled = enabled
    }

    fun setOnSeekListener(listener: OnSeekListener) {
        this.listener = listener
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The height is fixed at 24dp, and the width takes whatever size the parent offers.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), (24 * resources.displayMetrics.density).toInt())
    }

    /** The position under x, kept within the video. */
    private fun positionAt(x: Float): Long {
        // The width is clamped to at least 1, so a bar with no width yet does not divide by zero.
        val width = (width - paddingLeft - paddingRight).coerceAtLeast(1)
        val fraction = ((x - paddingLeft) / width).coerceIn(0f, 1f)
        // With duration 60000, no padding and width 300, x 75 gives fraction 0.25 and position
        // 15000; an x beyond either end clamps to 0 or 60000.
        return (duration * fraction).toLong()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning false leaves the touch to other views while seeking is off or the duration is
        // unknown.
        if (!seekEnabled || !dragEnabled || duration <= 0) {
            return false
        }
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                // A DOWN or the first MOVE starts the drag, so a drag handed over mid-gesture
                // begins without a DOWN; the parent is then asked not to take the rest of the
                // gesture.
                if (!dragging) {
                    dragging = true
                    dragStartPosition = currentPosition
                    parent?.requestDisallowInterceptTouchEvent(true)
                    listener?.onSeekStart(dragStartPosition)
                }
                currentPosition = positionAt(event.x)
                listener?.onSeeking(currentPosition)
                invalidate()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (dragging) {
                    dragging = false
                    // The final position comes from the x of the up or cancel event, not from the
                    // last move.
                    currentPosition = positionAt(event.x)
                    listener?.onSeekEnd(dragStartPosition, currentPosition)
                    invalidate()
                }
            }
        }
        // Once seeking is allowed, every event is consumed, including ones that arrive outside a
        // drag.
        return true
    }

    override fun onDraw(canvas: Canvas) {
        val y = height / 2f
        val left = paddingLeft.toFloat()
        val right = (width - paddingRight).toFloat()
        // The played end is proportional: position 30000 of 60000 on a track from 0 to 300 lands
        // at 150.
        val played = if (duration > 0) left + (right - left) * currentPosition / duration else left
        // The line thickens from 2dp to 4dp while dragging.
        paint.strokeWidth = (if (dragging) 4 else 2) * resources.displayMetrics.density
        // The track, the buffered segment and the played segment are drawn in that order, so each
        // covers the one before it.
        paint.color = 0x33ffffff
        canvas.drawLine(left, y, right, y, paint)
        paint.color = 0x66ffffff
        canvas.drawLine(left, y, left + (right - left) * bufferPercent / 100f, y, paint)
        paint.color = Color.WHITE
        canvas.drawLine(left, y, played, y, paint)
        // The thumb shows only while dragging or paused.
        if (dragging || paused) {
            canvas.drawCircle(played, y, 6 * resources.displayMetrics.density, paint)
        }
    }
}
