/*
 * Supplies a RelativeLayout as the full-size root view of a video page's block group. Once the
 * view is created, the block registers itself in the shared data and reports clicks on that root
 * to the analytics helper.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.torbedor.analytics.SensorsDataAutoTrackHelper
import com.torbedor.analytics.SensorsDataInstrumented
import com.torbedor.app.view.block.BlockGroup

class VideoPageRootBlock : BlockGroup() {
    override fun onCreateView(inflater: LayoutInflater?, parent: ViewGroup?): View {
        return RelativeLayout(parent?.context)
    }

    override fun onViewCreated() {
        super.onViewCreated()
        putData(this)
        // FrameLayout params, so the root fills a FrameLayout parent.
        view?.layoutParams =
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        view?.setOnClickListener {
            trackClick(it)
        }
    }
    @SensorsDataInstrumented
    private fun trackClick(view: View?) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }
}
