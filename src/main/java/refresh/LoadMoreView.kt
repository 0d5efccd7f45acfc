/*
 * Callers mark a load's start with showLoading and its end with onLoadResult, and
 * OnLoadMoreListener is asked to start each load.
 */
package refresh

/**
 * A view that loads more of its content on request, and is told how a load ended.
 */
interface LoadMoreView {
    fun setLoadMoreEnabled(enabled: Boolean)
    fun isLoadingMore(): Boolean
    fun isPreloading(): Boolean
    fun showLoading()
    fun setLoadMoreListener(listener: OnLoadMoreListener)
    fun onLoadResult(isRefresh: Boolean, success: Boolean, hasMore: Boolean)

    interface OnLoadMoreListener {
        fun onLoadMore()
    }
}
