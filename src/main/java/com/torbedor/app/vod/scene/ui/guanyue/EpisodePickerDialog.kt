/*
 * Keeps one grid model per episode in episodes, at index playOrder - 1, and hands that same list
 * to the adapter for its page fragments. Loaded items replace placeholders and refresh the pages
 * they fall on. showPage marks which page is in front and fills it, and a fragment lifecycle hook
 * covers the case where that page's fragment does not exist yet. Page selections are reported to
 * the listener.
 */
package com.torbedor.app.vod.scene.ui.guanyue

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.torbedor.app.vod.scene.R
import com.torbedor.app.vod.scene.api.VodItem
import com.torbedor.app.vod.scene.data.ShortPlayDetailResponsePage.ShortPlayItem
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.episode.CurrentEpisodeInfo
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.episode.EpisodeChooseListener
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.episode.EpisodeDataSource
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.episode.EpisodeGridModel
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.episode.EpisodePageUtil
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.episode.ItemFragment
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.episode.ViewPagerAdapter

/**
 * The episode picker: pages of episodes, the playing one's page first. Episodes the player has not fetched are
 * placeholders until their page is shown and the data source has loaded them. One that the fragment manager makes
 * again after a restore has no drama and no player to answer, so it closes.
 */
class EpisodePickerDialog(
    private val current: CurrentEpisodeInfo = CurrentEpisodeInfo(0),
    loaded: List<ShortPlayItem> = emptyList(),
    private val listener: EpisodeChooseListener? = null,
    private val dataSource: EpisodeDataSource<VodItem>? = null,
) : BottomSheetDialogFragment() {
    /**
     * Sized from the current episode info's total. Every slot starts as a placeholder with id 0
     * and its 1-based order.
     */
    private val episodes = ArrayList((1..current.totalCount).map { EpisodeGridModel(0, it, true) })
    private var adapter: ViewPagerAdapter? = null
    /** The page in front, filled as soon as its fragment is made. */
    private var shownPage = -1

    init {
        // Runs before any view exists, so adapter is still null and only the list is filled. The
        // adapter later receives this same list.
        onEpisodesLoaded(loaded)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (listener == null) dismissAllowingStateLoss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.episode_picker, container, false)
        view.findViewById<TextView>(R.id.episode_picker_title).text =
            getString(R.string.episode_picker_title, current.name, current.totalCount)
        val pager = view.findViewById<ViewPager2>(R.id.episode_picker_pager)
        childFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentCreated(fm: FragmentManager, f: Fragment, savedInstanceState: Bundle?) {
                // Covers showPage being called before that page's fragment exists: the fragment is
                // filled as soon as it is created. Only direct children are watched, because of
                // the false argument.
                if (f is ItemFragment && f.pageIndex == shownPage) f.setPageData(shownPage, episodes)
            }
        }, false)
        adapter = ViewPagerAdapter(this, current, listener, episodes, dataSource)
        pager.adapter = adapter
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                listener?.pageSelect(position)
            }
        })
        // Opens on the page that holds the playing episode, without animation.
        pager.setCurrentItem(EpisodePageUtil.getPageIndex(current.currentPlayOrder), false)
        return view
    }

    /** Fills the page's grid, now when its fragment exists, else as soon as it is made. */
    fun showPage(page: Int) {
        shownPage = page
        adapter?.fragments?.get(page.toLong())?.setPageData(page, episodes)
    }

    /** Episodes arrived: their places stop being placeholders, and the pages showing them are filled. */
    fun onEpisodesLoaded(items: List<ShortPlayItem>) {
        // playOrder must lie in 1..totalCount. Order 5 replaces episodes[4], and an order outside
        // that range makes set throw IndexOutOfBoundsException.
        items.forEach { episodes[it.playOrder - 1] = EpisodeGridModel(it.episodeId, it.playOrder) }
        // distinct makes a page that received several episodes update only once. Pages without a
        // fragment yet are skipped here; they hold the same list through the adapter.
        items.map { EpisodePageUtil.getPageIndex(it.playOrder) }.distinct().forEach { page ->
            adapter?.fragments?.get(page.toLong())?.updatePage(page, episodes)
        }
    }
}
