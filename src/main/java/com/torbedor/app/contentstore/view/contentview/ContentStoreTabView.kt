/*
 * Shows navigation entries as tabs above a pager of their pages. setup adds the pager under the
 * tab strip, hands the adapter both data sources, binds each tab to its page and refills the
 * adapter whenever the nav entries change. Each call to setup adds another pager, so it is meant
 * to run once. Every page's block manager also receives the event block.
 */
package com.torbedor.app.contentstore.view.contentview

import android.content.Context
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.torbedor.app.contentstore.view.adpter.ContentStoreVPAdapter
import com.torbedor.app.view.block.BlockManager
import datasource.ContentDataSource
import datasource.NavDataSource

/**
 * The store: a tab per navigation entry over a pager of the entries' pages.
 */
open class ContentStoreTabView(context: Context) : LinearLayout(context) {
    protected val tabLayout = TabLayout(context)
    private var viewPager: ViewPager2? = null
    private var eventBlock: BlockManager.() -> Unit = {}

    init {
        orientation = VERTICAL
        addView(tabLayout, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun getViewPager(): ViewPager2? = viewPager

    /** Adds blocks to each page's block manager (after its content block). */
    fun setEventBlock(block: BlockManager.() -> Unit) {
        eventBlock = block
    }

    fun setup(
        activity: FragmentActivity,
        fragmentManager: FragmentManager,
        lifecycle: Lifecycle,
        navDataSource: NavDataSource,
        contentDataSource: ContentDataSource
    ) {
        val pager = ViewPager2(context)
        viewPager = pager
        addView(pager, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
        // The lambda reads eventBlock when a page is built, not now, so a block set after setup
        // still reaches pages built later.
        val adapter = ContentStoreVPAdapter(context, activity, fragmentManager, lifecycle, { it.eventBlock() }, {}, {}, {})
        adapter.navDataSource = navDataSource
        adapter.contentDataSource = contentDataSource
        adapter.list = emptyList()
        pager.adapter = adapter
        // Tab titles come from the adapter's current list, which starts empty, so there are no
        // tabs until the first nav items arrive.
        TabLayoutMediator(tabLayout, pager) { tab, position -> tab.text = adapter.list[position].name }.attach()
        navDataSource.navItems.observe(activity) { items ->
            adapter.list = items
            adapter.notifyDataSetChanged()
        }
    }
}
