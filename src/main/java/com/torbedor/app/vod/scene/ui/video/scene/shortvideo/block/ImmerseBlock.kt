/*
 * Builds the immerse button as a TextView constrained inside the page's ConstraintLayout root, and
 * flips a shared flag on each tap. The flag lives in the companion, so every page's block reads
 * and writes the same value. Pages built later learn the current mode through isImmersed.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block

import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.torbedor.app.view.block.Block
import com.torbedor.app.vod.scene.R
import com.torbedor.utils.extension.getDp

/**
 * The clear-screen switch at the bottom right: in immerse mode the episode bar and the right rail hide, on every
 * page. A tap flips the mode and tells the blocks ("immerse_state_change").
 */
class ImmerseBlock : Block() {
    override fun onCreateView(inflater: LayoutInflater?, parent: ViewGroup?): View {
        return TextView(parent!!.context).apply {
            id = R.id.item_immerse
            setText(R.string.episode_immerse)
            setTextColor(Color.WHITE)
            gravity = Gravity.CENTER
            setBackgroundResource(R.drawable.ic_immerse)
            // The button is 48 by 40 dp and pinned to the end and bottom of constraint_root, so
            // its parent must be that ConstraintLayout.
            layoutParams = ConstraintLayout.LayoutParams(getDp(48).toInt(), getDp(40).toInt()).apply {
                endToEnd = R.id.constraint_root
                bottomToBottom = R.id.constraint_root
                rightMargin = getDp(10).toInt()
                bottomMargin = getDp(40).toInt()
            }
        }
    }

    override fun onViewCreated() {
        super.onViewCreated()
        view?.setOnClickListener {
            // The flag is flipped first and then broadcast; only this page's blocks receive the
            // event, and other pages must read isImmersed.
            immersed = !immersed
            putData("immerse_state_change", immersed)
        }
    }

    companion object {
        /**
         * Shared across the whole process and never saved, so it starts as false each time the
         * process starts.
         */
        private var immersed = false

        @JvmStatic
        fun isImmersed(): Boolean = immersed
    }
}
