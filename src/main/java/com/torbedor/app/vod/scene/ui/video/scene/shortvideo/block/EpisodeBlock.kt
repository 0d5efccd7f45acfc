/*
 * Shows the current and total episode numbers in a strip placed by ConstraintLayout, and publishes
 * a "menu_click" value when the strip is tapped. The text is refreshed when a view-holder bind
 * event with true arrives. Visibility follows ImmerseBlock's immersed state, both at creation and
 * on later state-change and bind events.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.torbedor.analytics.SensorsDataAutoTrackHelper
import com.torbedor.app.view.block.Block
import com.torbedor.app.vod.scene.R
import com.torbedor.app.vod.scene.data.ShortPlayDetailResponsePage
import com.torbedor.utils.extension.getDp

class EpisodeBlock : Block() {

    @SuppressLint("SetTextI18n")
    private fun initView() {
        val item = getData(ShortPlayDetailResponsePage.ShortPlayItem::class.java)
        view?.findViewById<TextView>(R.id.play_episode_text)?.text =
            "第 ${item?.getCurrentEpisode()} 集/共 ${item?.getTotalEpisode()} 集"
    }

    /**
     * The parent must be non-null, because its context inflates the layout. The width of 0 lets
     * the view stretch between the root's start and item_immerse's start, and it is centred
     * vertically on item_immerse.
     */
    override fun onCreateView(inflater: LayoutInflater?, parent: ViewGroup?): View {
        val view = LayoutInflater.from(parent!!.context)
            .inflate(R.layout.item_menu, parent, false)
        view.apply {
                layoutParams = ConstraintLayout.LayoutParams(
                    0,
                    getDp(40).toInt()
                ).apply {
                    startToStart = R.id.constraint_root
                    endToStart = R.id.item_immerse
                    bottomToBottom = R.id.item_immerse
                    topToTop = R.id.item_immerse
                    leftMargin = getDp(16f).toInt()
                    rightMargin = getDp(16f).toInt()
                }
            }
        return view
    }

    /**
     * Starting at −1 makes the first click's gap equal to currentTime + 1, which is outside the
     * debounce window, so the first click is accepted.
     */
    private var lastClickTime:Long = -1
    @SuppressLint("CheckResult", "SetTextI18n")
    override fun onViewCreated() {
        super.onViewCreated()
        // Makes this block instance available to other blocks through the shared data store.
        putData(this)
        getObservable("view_holder_bind", Boolean::class.java).subscribe {
            if (it) initView()
        }
        view?.setOnClickListener {
            val currentTime = System.currentTimeMillis()
            val sinceLastClick = currentTime - lastClickTime
            // A click within 1–399 ms of the last accepted click is only tracked. lastClickTime is
            // not moved, so the window counts from the accepted click: with an accepted click at
            // 1000, a click at 1300 is ignored and one at 1450 is accepted.
            if ((sinceLastClick in 1..399)) {
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
            } else {
                lastClickTime = currentTime
                putData("on_click", "menu_click")
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
            }
        }

        view?.visibility = if (!ImmerseBlock.isImmersed()) View.VISIBLE else View.GONE
        getObservable("immerse_state_change",Boolean::class.java).subscribe {
            view?.visibility = if (!ImmerseBlock.isImmersed()) View.VISIBLE else View.GONE
        }

        getObservable("video_view_bind",Boolean::class.java).subscribe {
            if (it){
                view?.visibility = if (!ImmerseBlock.isImmersed()) View.VISIBLE else View.GONE
            }
        }
    }
}
