/*
 * Serves the episode picker's pages to a ViewPager2. It creates one ItemFragment per page, and
 * every page shares the same episode info, listener, flat episode list and data source. The page
 * count comes from EpisodePageUtil.getPageCount(totalCount). Each fragment it creates is kept by
 * position, so the host can reach a page to call setPageData, updatePage or notifyOrderChanged.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.episode

import androidx.collection.LongSparseArray
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.torbedor.app.vod.scene.api.VodItem

open class ViewPagerAdapter(
    fragment: Fragment,
    val currentEpisodeInfo: CurrentEpisodeInfo?,
    val iChoose: EpisodeChooseListener?,
    val episodeList: ArrayList<EpisodeGridModel>?,
    val episodeDataSource: EpisodeDataSource<VodItem>?,
) :
    FragmentStateAdapter(fragment) {

    var currentPage = 0
    var recyclerViews = ArrayList<RecyclerView>()
    /**
     * Keyed by page position. When FragmentStateAdapter asks for the same position again, the new
     * fragment replaces the stored one.
     */
    val fragments = LongSparseArray<ItemFragment>()

    override fun createFragment(position: Int): Fragment {
        val fragment = ItemFragment(position, currentEpisodeInfo, iChoose, episodeList, episodeDataSource)
        fragments.put(position.toLong(), fragment)
        return fragment
    }

    override fun getItemCount(): Int {
        // With no episode info, the total is taken as 0.
        return EpisodePageUtil.getPageCount(currentEpisodeInfo?.totalCount ?: 0)
    }

}
