/*
 * Adds a black strip, 54dp high, at the bottom of the scene. Once the view exists it publishes a
 * bottom margin of 0 and gives the scene's block manager to the ShortVideoPageView found on the
 * bus. Both steps run in onViewCreated, so the page view must already be on the scene's bus by
 * then.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block

import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.torbedor.app.view.block.Block
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.ShortVideoPageView
import com.torbedor.utils.extension.getDp

/**
 * The strip under the pager (the 54dp RefreshBlock leaves free). It hands the scene's block manager to the pages,
 * whose blocks read the bottom inset ("ad_bottom_margin", none here) from it.
 */
class BottomPlaceBlock : Block() {
    override fun onCreateView(inflater: LayoutInflater?, parent: ViewGroup?): View {
        return View(parent!!.context).apply {
            setBackgroundColor(Color.BLACK)
            // getDp turns 54 into pixels for the strip's height, and the gravity anchors the strip
            // to the bottom.
            layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 54.getDp().toInt()).apply { gravity = Gravity.BOTTOM }
        }
    }

    override fun onViewCreated() {
        super.onViewCreated()
        putData("ad_bottom_margin", 0)
        // Nothing happens when the bus holds no page view.
        getData(ShortVideoPageView::class.java)?.parentBlockManager = mBlockManager
    }
}
