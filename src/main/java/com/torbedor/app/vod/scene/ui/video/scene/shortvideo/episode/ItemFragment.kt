/*
 * Shows one page of the episode picker as a five-column grid, fed from a single shared flat list
 * of EpisodeGridModel that all pages index into by 1-based order. The host first calls
 * setPageData, which marks the fragment ready. After that it may call updatePage as more data
 * arrives. Both calls go through loadPage: it either copies this page's slice into the adapter or,
 * while the page's first cell is still a placeholder, asks episodeDataSource.onLoadMore for that
 * range. Once the adapter holds items, later loads are ignored. notifyOrderChanged only redraws
 * existing rows, so the highlight can move from the old to the new playing order.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.episode

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.MainThread
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torbedor.analytics.SensorsDataAutoTrackHelper
import com.torbedor.analytics.SensorsDataInstrumented
import com.torbedor.app.view.block.BlockManager
import com.torbedor.app.vod.scene.R
import com.torbedor.app.vod.scene.api.VodItem
import com.torbedor.utils.Util
import kotlin.math.min

/**
 * One page of the picker, showing up to 30 episodes. pageIndex is 0-based, so page 1 covers orders
 * 31–60. Every argument has a default, so the fragment manager can make it again after a restore.
 */
class ItemFragment(
    val pageIndex: Int = 0,
    val currentEpisodeInfo: CurrentEpisodeInfo? = null,
    val ichooseEpisode: EpisodeChooseListener? = null,
    val mutableList: ArrayList<EpisodeGridModel>? = null,
    val episodeDataSource: EpisodeDataSource<VodItem>? = null,
) : Fragment() {
    /**
     * Assigned in onViewCreated; it stays null until then.
     */
    var recyclerView: RecyclerView? = null

    var blockManager: BlockManager? = null
    /**
     * Stays false until setPageData runs; until then updatePage does nothing.
     */
    var isReady = false
    /**
     * Built at construction with the shared episode info, so rows can be given data before the
     * view exists.
     */
    var adapter = ItemAdapter(currentEpisodeInfo)

    /**
     * 判断页面是否已加载
     */
    private fun isPageLoaded(page: Int, mutableList: ArrayList<EpisodeGridModel>): Boolean {
        // Pages are 0-based and orders are 1-based: with PAGE_SIZE 30, page 1 gives startIndex 31
        // and checks element 30. A page is called loaded only if its first cell exists and is not
        // a placeholder; later cells are not checked.
        val startIndex = page * EpisodePageUtil.PAGE_SIZE + 1
        if (startIndex > mutableList.size) return false
        return !mutableList[startIndex - 1].isPlaceholder
    }

    private fun getPageItems(
        page: Int, mutableList: ArrayList<EpisodeGridModel>,
    ): List<EpisodeGridModel> {
        val startIndex = page * EpisodePageUtil.PAGE_SIZE + 1
        // The end is clamped to the list size. With a list of 45 entries, page 1 covers 31..45,
        // which gives 15 items. If the start is past the end, the range is empty.
        val endIndex = min(
            startIndex + EpisodePageUtil.PAGE_SIZE - 1,
            mutableList.size
        )

        val items = mutableListOf<EpisodeGridModel>()
        for (j in startIndex..endIndex) {
            items.add(mutableList[j - 1])
        }
        return items
    }

    /**
     * 加载某页数据
     */
    private fun loadPage(mutableList: ArrayList<EpisodeGridModel>, page: Int) {
        if ((mutableList.size) <= 0) {
            Log.e("jdoe", "mutableList.size <= 0")
            return
        }
        // A page is filled only once. If the adapter already has rows, new data passed in later is
        // not applied here.
        if ((adapter.mChooses?.size ?: 0) > 0) return
        if (!isPageLoaded(page, mutableList)) {
            // Requests the page's 1-based range, for example 31..60 on page 1 with PAGE_SIZE 30,
            // then returns without setting data. Only a later setPageData or updatePage call with
            // the filled list can show these rows.
            episodeDataSource?.onLoadMore(
                currentEpisodeInfo?.currentPlayId ?: 0,
                ((page) * EpisodePageUtil.PAGE_SIZE) + 1,
                ((page + 1) * EpisodePageUtil.PAGE_SIZE)
            )
            return
        }
        adapter.setData(getPageItems(page, mutableList))
    }

    /**
     * 更新某页的分组列表
     */
    fun updatePage(page: Int, mutableList: ArrayList<EpisodeGridModel>) {
        if (!isReady) return
        loadPage(mutableList, page)
    }

    companion object {
        private const val SPAN_COUNT = 5
        /**
         * Computed once, when the companion is first used, and then passed to every page's item
         * decoration.
         */
        private val ITEM_SPACING = Util.dipToPixel2(58)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?,
    ): View {
        // 初始化 BlockManager 并传入当前 Fragment
        blockManager = BlockManager(this).apply {
            // 添加对应的页面块
            addBlock(EpisodeItemBlock())
        }
        // 使用 BlockManager 加载对应布局ID的视图
        return blockManager?.createView(BlockManager.ROOT_CONTAINER)!!
    }

    @SensorsDataInstrumented
    override fun onResume() {
        super.onResume()
        Log.e("jdoe", "onResume")
        SensorsDataAutoTrackHelper.trackFragmentResume(this)
    }

    @MainThread
    @SensorsDataInstrumented
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // init views
        recyclerView = view.findViewById(R.id.recycler_view)
        adapter.setIChoose(ichooseEpisode)
        recyclerView?.apply {
            // Inside apply, a plain adapter would mean the RecyclerView's own property, so the
            // fragment's adapter has to be named explicitly.
            adapter = this@ItemFragment.adapter
            // These layout params replace whatever params the inflated layout gave the list.
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            layoutManager = GridLayoutManager(context, SPAN_COUNT)
            addItemDecoration(SelectionsItemDecoration(SPAN_COUNT, ITEM_SPACING))
        }
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState)
    }

    /**
     * 设置某页的分组列表
     */
    fun setPageData(page: Int, mutableList: ArrayList<EpisodeGridModel>) {
        // 标记为准备就绪
        isReady = true
        // 加载该页数据
        loadPage(mutableList, page)
    }

    /**
     * 当分组顺序改变时通知适配器更新
     */
    fun notifyOrderChanged(oldOrder: Int, newOrder: Int) {
        // Converts 1-based orders into adapter positions on this page. With pageIndex 1 and
        // PAGE_SIZE 30, firstOrder is 31, so old 35 and new 33 give positions 4 and 2, and rows
        // 2..4 are notified (count 3). Either direction of change covers the same inclusive span.
        val firstOrder = pageIndex * EpisodePageUtil.PAGE_SIZE + 1
        // 确定影响的范围
        val startRange = oldOrder - firstOrder
        val endRange = newOrder - firstOrder


        // 通知适配器更新整个范围
        if (startRange > endRange) {
            adapter.notifyItemRangeChanged(
                endRange,
                startRange - endRange + 1,
                "order_change"
            )
        } else {
            adapter.notifyItemRangeChanged(
                startRange,
                endRange - startRange + 1,
                "order_change"
            )
        }
    }

    @SensorsDataInstrumented
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden)
    }

    @SensorsDataInstrumented
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(
            this,
            isVisibleToUser
        )
    }
}
