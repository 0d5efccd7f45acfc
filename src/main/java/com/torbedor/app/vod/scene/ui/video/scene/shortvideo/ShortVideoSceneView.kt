/*
 * Builds the short-video feed screen from a ShortVideoPageView wrapped in a pull-to-refresh
 * layout. The screen is put together through a BlockManager with refresh, bottom-placeholder and
 * state blocks, and a state panel shows loading and network errors. The view implements
 * RefreshView and LoadMoreView for an outside controller. Pull-to-refresh and the retry button
 * call the registered refresh listener, while the footer and the pager's ViewPagerLoadMoreHelper
 * both go through requestLoadMore to the registered load-more listener. Results come back through
 * onLoadResult, and the state panel is shown only while the adapter holds no items.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.torbedor.app.view.block.Block
import com.torbedor.app.view.block.BlockManager
import com.torbedor.app.vod.scene.R
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.BottomPlaceBlock
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.RefreshBlock
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.StateBlock
import com.torbedor.ui.smartrefresh.SmartRefreshLayout
import com.torbedor.ui.smartrefresh.header.material.MaterialHeader
import com.torbedor.utils.ToastUtil
import com.torbedor.utils.Util
import loadmore.ViewPagerLoadMoreHelper
import refresh.LoadMoreView
import refresh.RefreshView

class ShortVideoSceneView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), RefreshView, LoadMoreView {
    /**
     * This property is declared before pageView because property initializers run in order. That
     * way pageView's initializer finds an existing manager to take the adapter and the pager. In
     * the other order, the null-safe calls would silently do nothing.
     */
    var blockManager: BlockManager? = BlockManager(context).also {
        it.putData(this)
    }

    val pageView: ShortVideoPageView = ShortVideoPageView(context).also {
        blockManager?.putData(it.adapter)
        blockManager?.putData(it)
    }

    private val refreshLayout: SmartRefreshLayout =
        SmartRefreshLayout(context)
    /**
     * Inflated against this layout to get its layout params but not attached. It is handed to
     * StateBlock in init.
     */
    private val stateView: View =
        LayoutInflater.from(context).inflate(R.layout.short_video_state, this, false)
    private var loadingView: View? = null
    private var errorView: View? = null
    private var networkDescView: TextView? = null
    private var retryView: TextView? = null

    private val pagePresenter: ViewPagerLoadMoreHelper

    init {
        // The pager goes inside the refresh layout, which is then given to RefreshBlock, so the
        // header and footer wrap the pager.
        refreshLayout.addView(
            pageView, SmartRefreshLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )
        blockManager?.addBlock(RefreshBlock(refreshLayout))
        blockManager?.addBlock(BottomPlaceBlock())
        blockManager?.addBlock(StateBlock(stateView))
        // The view built by the block manager becomes the single full-size child of this layout.
        addView(blockManager?.createView(FrameLayout(context)), LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        ))
        stateView.findViewById<View>(R.id.error_back)?.setOnClickListener {
            onBackClick(context)
        }

        loadingView = stateView.findViewById(R.id.loadingView)
        errorView = stateView.findViewById(R.id.errorView)
        networkDescView = stateView.findViewById(R.id.network_failed_desc)
        retryView = stateView.findViewById(R.id.network_failed_icon)

        refreshLayout.setRefreshHeader(MaterialHeader(context))
        refreshLayout.setRefreshFooter(LoadMoreFooter(context))
        refreshLayout.setOnRefreshListener { onRefreshAction() }
        refreshLayout.setOnLoadMoreListener { onLoadMoreAction() }

        // Created once the pager exists. Its own load-more trigger requests with isPreLoad true,
        // while the footer uses false.
        pagePresenter = ViewPagerLoadMoreHelper(pageView.viewPager())
        pagePresenter.setLoadMoreListener(object : LoadMoreView.OnLoadMoreListener {
            override fun onLoadMore() {
                requestLoadMore(true)
            }
        })
    }

    private fun onLoadMoreResult(success: Boolean, hasMore: Boolean) {
        if (success) {
            if (hasMore) {
                refreshLayout.finishLoadMore(true)
            } else {
                refreshLayout.finishLoadMoreWithNoMoreData()
            }
        } else {
            refreshLayout.finishLoadMore(false)
        }
    }

    /**
     * Handles a refresh result. On failure the header is finished and an empty list shows the
     * network error panel.
     */
    private fun onRefreshResult(success: Boolean, hasMore: Boolean) {
        // Both branches finish the header and hide the loading form first. On failure,
        // showNetworkError then shows only the error part, and only while the list is empty.
        if (success) {
            stopRefresh()
            updateStateVisibility(false)
        } else {
            stopRefresh()
            updateStateVisibility(false)
            showNetworkError(true)
        }
    }

    /**
     * With items present, the whole panel is hidden regardless of the argument. With an empty
     * list, true shows the panel in its loading form with the error part hidden. False hides the
     * panel and the loading part but leaves the error part's visibility unchanged.
     */
    private fun updateStateVisibility(visibility: Boolean) {
        val hasItems = hasItems()
        if (hasItems) {
            stateView.visibility = View.GONE
            return
        }
        if (visibility) {
            errorView?.visibility = View.GONE
        }
        stateView.visibility = if (visibility) View.VISIBLE else View.GONE
        loadingView?.visibility = if (visibility) View.VISIBLE else View.GONE
    }

    private fun showNetworkError(show: Boolean) {
        val hasItems = hasItems()
        if (hasItems) {
            stateView.visibility = View.GONE
            return
        }
        // The texts and the retry click listener are set again on every call, and the new listener
        // replaces the previous one.
        networkDescView?.text = "网络未连接，请检查网络设置"
        retryView?.text = "  点击重试  "
        stateView.visibility = if (show) View.VISIBLE else View.GONE
        errorView?.visibility = if (show) View.VISIBLE else View.GONE
        retryView?.setOnClickListener {
            onRetryClick()
        }
    }

    private fun hasItems(): Boolean {
        return pageView.adapter.items.isNotEmpty()
    }

    fun onBlockAdded(block: Block) {}

    override fun setRefreshEnabled(enabled: Boolean) {
        refreshLayout.setEnableRefresh(enabled)
    }

    /**
     * A refresh result goes to onRefreshResult and a load-more result to onLoadMoreResult; the
     * pager helper is informed afterwards in both cases.
     */
    override fun onLoadResult(isRefresh: Boolean, success: Boolean, hasMore: Boolean) {
        if (isRefresh) {
            onRefreshResult(success, hasMore)
        } else {
            onLoadMoreResult(success, hasMore)
        }
        pagePresenter.onLoadResult(isRefresh, success, hasMore)
    }

    override fun isLoadingMore(): Boolean {
        return pagePresenter.isLoadingMore()
    }

    override fun setLoadMoreEnabled(enabled: Boolean) {
        refreshLayout.setEnableLoadMore(enabled)
        pagePresenter.setLoadMoreEnabled(enabled)
    }

    private fun requestLoadMore(isPreLoad: Boolean) {
        // Ignores the request while a load-more is in progress, so the footer and the pager helper
        // cannot start two loads at once.
        if (pagePresenter.isLoadingMore()) {
            return
        }
        pagePresenter.showLoading()
        loadMoreListener?.onLoadMore()
    }

    override fun showLoading() {
        // The loading panel appears only for an empty list; otherwise only the pager helper is
        // told.
        updateStateVisibility(true)
        pagePresenter.showLoading()
    }

    override fun stopRefresh() {
        refreshLayout.finishRefresh()
    }

    private var refreshListener: RefreshView.OnRefreshListener? = null

    override fun setRefreshListener(listener: RefreshView.OnRefreshListener) {
        this.refreshListener = listener
    }

    override fun startRefresh() {
        refreshLayout.autoRefresh()
    }

    private fun notifyRefresh() {
        refreshListener?.onRefresh()
    }

    override fun isPreloading(): Boolean {
        return pagePresenter.isPreloading()
    }

    override fun isRefreshing(): Boolean {
        return refreshLayout.isRefreshing()
    }

    private var loadMoreListener: LoadMoreView.OnLoadMoreListener? = null

    override fun setLoadMoreListener(listener: LoadMoreView.OnLoadMoreListener) {
        this.loadMoreListener = listener
    }

    override fun isRefreshEnabled(): Boolean {
        return refreshLayout.isEnableRefresh
    }

    private fun onRetryClick() {
        // Without a network, the error panel stays up and only a toast appears.
        if (!Util.isNetWorkAvailable(context)) {
            ToastUtil.centerShow("网络异常，请检查网络")
            return
        }
        // Switches the panel to its loading form and calls the refresh listener directly, without
        // going through the refresh layout as startRefresh does.
        errorView?.visibility = View.GONE
        loadingView?.visibility = View.VISIBLE
        notifyRefresh()
    }

    private fun onLoadMoreAction() {
        requestLoadMore(false)
    }

    private fun onRefreshAction() {
        notifyRefresh()
    }

}

/**
 * Closes the screen only when the context is itself an Activity; any other context is left alone.
 */
private fun onBackClick(context: Context) {
    if (context is Activity) {
        context.finish()
    }
}
