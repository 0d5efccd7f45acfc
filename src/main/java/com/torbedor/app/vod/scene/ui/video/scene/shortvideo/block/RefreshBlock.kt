/*
 * Hands an externally built SmartRefreshLayout to the block system as this block's view. It fills
 * the parent except for a 54dp strip at the bottom.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.torbedor.app.view.block.Block
import com.torbedor.ui.smartrefresh.SmartRefreshLayout
import com.torbedor.utils.extension.getDp

class RefreshBlock(val refresh: SmartRefreshLayout) : Block() {
    override fun onCreateView(inflater: LayoutInflater?, parent: ViewGroup?): View {
        // FrameLayout params expect a FrameLayout parent. The same instance is returned each time
        // rather than inflated.
        refresh.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT).apply {
            bottomMargin = 54.getDp().toInt()
        }
        return refresh
    }
}
