/*
 * Interface only: refresh can be enabled, started, stopped and queried, and setRefreshListener
 * holds the one OnRefreshListener that onRefresh is declared on.
 */
package refresh

/**
 * A view that refreshes its content on request.
 */
interface RefreshView {
    fun setRefreshEnabled(enabled: Boolean)
    fun isRefreshEnabled(): Boolean
    fun startRefresh()
    fun stopRefresh()
    fun isRefreshing(): Boolean
    fun showLoading()
    fun setRefreshListener(listener: OnRefreshListener)

    interface OnRefreshListener {
        fun onRefresh()
    }
}
