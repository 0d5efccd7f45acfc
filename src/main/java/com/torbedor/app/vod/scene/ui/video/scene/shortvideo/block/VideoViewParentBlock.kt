/*
 * Hosts the video in a RatioFrameLayout and applies the bottom margin stored as "ad_bottom_margin"
 * in the parent BlockManager to itself and to sibling blocks. Both view-holder bind and window
 * attach reset the layout to full size, vertically centred, and then reapply the margin. A video
 * view bind or a change of the margin reapplies only the margin. The margin is always read again
 * from the parent manager, and it falls back to 0 when there is no manager or no stored value.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block

import android.annotation.SuppressLint
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.bytedance.playerkit.player.playback.widgets.RatioFrameLayout
import com.torbedor.app.view.block.BlockGroup
import com.torbedor.app.view.block.BlockManager
import com.torbedor.app.vod.scene.R

class VideoViewParentBlock : BlockGroup() {
    var ratioLayout: RatioFrameLayout? = null

    private fun onViewHolderBind(isViewHolderBind: Boolean) {
        if (isViewHolderBind) {
            applyFullLayout()
            applyBottomMargin()
        }
    }

    private fun onVideoViewBind(isVideoViewBind: Boolean) {
        if (isVideoViewBind) {
            applyBottomMargin()
        }
    }

    private fun onAttachFromWindow(isAttachFromWindow: Boolean) {
        if (isAttachFromWindow) {
            applyFullLayout()
            applyBottomMargin()
        }
    }

    /**
     * The emitted value is only logged; applyBottomMargin reads the margin again from the parent
     * manager.
     */
    private fun onAdBottomMarginChanged(bottomMargin: Int?) {
        Log.e("VideoParent", "AD_BOTTOM_MARGIN:" + bottomMargin)
        applyBottomMargin()
    }

    private fun applyBottomMargin() {
        val bottomMargin = getData(
            "parent_block_manager",
            BlockManager::class.java
        )?.getData("ad_bottom_margin", 0) ?: 0
        // The same value goes to this view's bottom padding and to PlayerInfoBlock and SeekBlock
        // when they are registered.
        view?.setPadding(0, 0, 0, bottomMargin)
        getData(PlayerInfoBlock::class.java)?.setBottomMargin(bottomMargin)
        getData(SeekBlock::class.java)?.setBottomMargin(bottomMargin)
        getData(VideoViewParentBlock::class.java)?.applyBottomMargin()
    }

    private fun applyFullLayout() {
        view?.layoutParams =
            (RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)).also {
                // Unlike the params set in onViewCreated, these also centre the view vertically in
                // its RelativeLayout parent.
                it.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE)
            }
    }

    override fun onCreateView(inflater: LayoutInflater?, parent: ViewGroup?): View {
        // Throws if no parent is given, since the context is taken from it.
        val context = parent!!.context
        val layout = RatioFrameLayout(context).apply { id = R.id.video_view_parent }
        ratioLayout = layout
        return layout
    }

    @SuppressLint("CheckResult")
    override fun onViewCreated() {
        super.onViewCreated()
        view?.layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        getObservable("view_holder_bind", Boolean::class.java).subscribe {
            onViewHolderBind(it)
        }
        getObservable("video_view_bind", Boolean::class.java).subscribe {
            onVideoViewBind(it)
        }
        getObservable(
            "is_attach_from_window", Boolean::class.java
        ).subscribe {
            onAttachFromWindow(it)
        }
        getObservableWithStart("ad_bottom_margin", Int::class.java)
            .subscribe {
                onAdBottomMarginChanged(it)
            }
    }

}
