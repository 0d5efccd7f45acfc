/*
 * Lays out a vertical column pinned to the bottom-right of the constraint_root layer built by
 * PlayerInfoBlock, and keeps it hidden while ImmerseBlock reports immersed mode. Visibility is set
 * once at creation, then again on each video_view_bind of true and on each immerse_state_change.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.torbedor.app.view.block.BlockGroup
import com.torbedor.app.vod.scene.R
import com.torbedor.utils.extension.dpToPx

class RightVBlock : BlockGroup() {
    override fun onCreateView(inflater: LayoutInflater?, parent: ViewGroup?): View {
        return LinearLayout(parent!!.context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams =
                ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    .apply {
                        bottomToBottom = R.id.constraint_root
                        endToEnd = R.id.constraint_root
                        // Sits 10dp from the right edge and 105dp above the bottom of
                        // constraint_root.
                        rightMargin = 10.dpToPx().toInt()
                        bottomMargin= 105.dpToPx().toInt()
                    }
        }
    }

    @SuppressLint("CheckResult")
    override fun onViewCreated() {
        super.onViewCreated()
        getObservable("video_view_bind", Boolean::class.java).subscribe { bound ->
            if (bound) {
                view?.visibility =if(ImmerseBlock.isImmersed()) View.GONE else View.VISIBLE
            }
        }
        view?.visibility =if(ImmerseBlock.isImmersed()) View.GONE else View.VISIBLE
        // The event's value is ignored, and visibility is always re-read from
        // ImmerseBlock.isImmersed().
        getObservable("immerse_state_change", Boolean::class.java).subscribe {
            view?.visibility =if(ImmerseBlock.isImmersed()) View.GONE else View.VISIBLE
        }
    }
}
