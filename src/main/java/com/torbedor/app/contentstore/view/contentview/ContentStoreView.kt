/*
 * Builds a vertical list inside a pull layout whose pull-down refresh is off, so only the
 * load-more footer at the bottom stays active. The list fills the refresh layout, which fills this
 * frame. The two setters run last, once the list has its layout manager and sits inside the
 * refresh layout, so callers can attach adapters and listeners to fully assembled views.
 */
package com.torbedor.app.contentstore.view.contentview

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.LoadMoreFooter
import com.torbedor.ui.smartrefresh.SmartRefreshLayout

/**
 * A store page: its sections in a list that loads more when pulled up.
 */
class ContentStoreView(
    context: Context,
    attrs: AttributeSet?,
    defStyle: Int,
    recyclerSetter: (RecyclerView) -> Unit,
    refreshSetter: (SmartRefreshLayout) -> Unit
) : FrameLayout(context, attrs, defStyle) {
    val recyclerView = RecyclerView(context).apply { layoutManager = LinearLayoutManager(context) }
    val refreshLayout = SmartRefreshLayout(context)

    init {
        refreshLayout.addView(recyclerView, SmartRefreshLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        refreshLayout.setEnableRefresh(false)
        refreshLayout.setRefreshFooter(LoadMoreFooter(context))
        addView(refreshLayout, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        recyclerSetter(recyclerView)
        refreshSetter(refreshLayout)
    }
}
