/*
 * A SmartRefreshLayout footer made of a single TextView. It starts with the loading text and
 * switches to the no-more text when the layout reports that no data remains.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.TextView
import com.scwang.smart.refresh.layout.api.RefreshFooter
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.simple.SimpleComponent

/**
 * The footer under the last video: loading, or that there is no more.
 */
class LoadMoreFooter(context: Context) : SimpleComponent(TextView(context)), RefreshFooter {
    private val text = mWrappedView as TextView

    init {
        text.gravity = Gravity.CENTER
        text.setTextColor(Color.LTGRAY)
        text.setPadding(0, 24, 0, 24)
        text.text = "加载中…"
    }

    override fun setNoMoreData(noMoreData: Boolean): Boolean {
        text.text = if (noMoreData) "没有更多了" else "加载中…"
        // Returning true tells the layout that this footer handled the no-more state itself.
        return true
    }

    override fun onFinish(refreshLayout: RefreshLayout, success: Boolean): Int {
        // A delay of 0 makes the footer finish at once when loading ends.
        return 0
    }
}
