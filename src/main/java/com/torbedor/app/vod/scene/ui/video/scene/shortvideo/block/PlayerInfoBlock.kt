/*
 * Turns raw touches on a full-size ConstraintLayout layer over the player into gesture events for
 * other blocks. Touches go to a GestureHelper, and its callbacks publish long_press_event,
 * double_tap_event and single_tap_event through putData. The layer also hides or shows itself on
 * clear_screen. The block stores itself in the shared data so other blocks can look it up by
 * class.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.bytedance.playerkit.player.playback.VideoView
import com.torbedor.analytics.SensorsDataAutoTrackHelper
import com.torbedor.analytics.SensorsDataInstrumented
import com.torbedor.app.view.block.BlockGroup
import com.torbedor.app.vod.scene.R
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.util.GestureHelper

class PlayerInfoBlock : BlockGroup() {
    /**
     * Created in onViewCreated and null before that, so the touch listener's safe call skips
     * gesture handling until then.
     */
    var gestureHelper: GestureHelper? = null

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(inflater: LayoutInflater?, parent: ViewGroup?): View {
        // The id constraint_root is the anchor that RightVBlock's layout params constrain to. A
        // null parent throws here.
        return ConstraintLayout(parent!!.context).apply {
            id = R.id.constraint_root
            layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    @SuppressLint("CheckResult")
    override fun onViewCreated() {
        super.onViewCreated()
        putData(this@PlayerInfoBlock)
        gestureHelper = GestureHelper(context)
        gestureHelper?.setGestureListener(object : GestureHelper.GestureListener {
            override fun onLongPressEnd(event: MotionEvent?): Boolean {
                val data = getData(VideoView::class.java)
                // Long-press start and end are published only when the VideoView has a controller.
                // Otherwise this callback returns false.
                if(data?.controller()!=null){
                    putData("long_press_event", false)
                    return true
                }
                return false
            }

            override fun onDoubleTap(e: MotionEvent?): Boolean {
                // A null event yields coordinates (0, 0).
                putData("double_tap_event", DoubleTapEvent(e?.x ?: 0f, e?.y ?: 0f))
                return true
            }

            override fun shouldInterceptTouch(): Boolean {
                return false
            }

            override fun onLongPress(e: MotionEvent?) {
                val data = getData(VideoView::class.java)
                if(data?.controller()!=null){
                    putData("long_press_event", true)
                }
            }

            override fun onSingleTapConfirmed(e: MotionEvent?): Boolean {
                putData("single_tap_event", true)
                return true
            }
        })


        // A value of true hides the whole layer and everything in it. False restores it.
        getObservable("clear_screen", Boolean::class.java).subscribe {
            if (it) {
                view?.visibility = View.GONE
            } else {
                view?.visibility = View.VISIBLE
            }
        }

        view?.setOnClickListener { v ->
            trackClick(v)
        }
        view?.setOnTouchListener { v, event ->
            gestureHelper?.onTouch(v, event)
            // Returning false leaves the touch unconsumed, so the view's own click handling and
            // the click listener above still run alongside gesture detection.
            false
        }
    }

    @SensorsDataInstrumented
    private fun trackClick(view: View) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    fun setBottomMargin(bottomMargin: Int) {
        // Applied as bottom padding on the root, which insets its children.
        view?.setPadding(0, 0, 0, bottomMargin)
    }
}
