/*
 * Offers the LoadMoreView calls for a ViewPager2. A page-change callback fires onLoadMore, while
 * showLoading and onLoadResult mark when a load starts and ends.
 */
package loadmore

import androidx.viewpager2.widget.ViewPager2
import refresh.LoadMoreView

/**
 * Asks for more items when the pager comes within [PRELOAD_DISTANCE] pages of its end.
 */
class ViewPagerLoadMoreHelper(private val viewPager: ViewPager2) {
    private var listener: LoadMoreView.OnLoadMoreListener? = null
    private var enabled = true
    private var loading = false
    private var preloading = false

    init {
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                val count = viewPager.adapter?.itemCount ?: 0
                // With 10 items, selecting page 8 or 9 asks for more. Nothing fires while a load
                // is marked or while the adapter is empty.
                if (enabled && !loading && count > 0 && position >= count - PRELOAD_DISTANCE) {
                    preloading = true
                    listener?.onLoadMore()
                }
            }
        })
    }

    fun setLoadMoreListener(listener: LoadMoreView.OnLoadMoreListener) {
        this.listener = listener
    }

    fun setLoadMoreEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    fun isLoadingMore(): Boolean = loading

    fun isPreloading(): Boolean = preloading

    fun showLoading() {
        loading = true
    }

    fun onLoadResult(isRefresh: Boolean, success: Boolean, hasMore: Boolean) {
        loading = false
        preloading = false
        // A failed load leaves loading enabled, so the next page change tries again. A success
        // with no more items turns it off.
        if (success) {
            enabled = hasMore
        }
    }

    companion object {
        const val PRELOAD_DISTANCE = 2
    }
}
