/*
 * Feeds a ViewPager2 with one fragment per ContentItem in list. For each page, createFragment
 * builds a new ContentStoreView and a BlockManager holding a ContentStoreBlock for that item, lets
 * eventBlock and onBlockManagerReady work on the manager, then wraps its root view in a
 * ContentStoreFragment. Subclasses can hook page setup through registerContentStoreView and
 * onBlockManagerReady.
 */
package com.torbedor.app.contentstore.view.adpter

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.torbedor.app.contentstore.view.block.ContentStoreBlock
import com.torbedor.app.contentstore.view.contentview.ContentStoreView
import com.torbedor.app.contentstore.view.fragment.ContentStoreFragment
import com.torbedor.app.view.block.BlockManager
import com.torbedor.ui.smartrefresh.SmartRefreshLayout
import datasource.ContentDataSource
import datasource.NavDataSource
import model.ContentItem

open class ContentStoreVPAdapter(
    private val context: Context,
    private val owner: LifecycleOwner,
    fragmentManager: FragmentManager,
    lifecycle: Lifecycle,
    private val eventBlock: (blockManager: BlockManager) -> Unit = {},
    private val registerView: (contentStoreView: ContentStoreView) -> Unit,
    private val customRecyclerSetter: (recyclerView: RecyclerView) -> Unit,
    private val customRefreshSetter: (refreshLayout: SmartRefreshLayout) -> Unit
) :
    FragmentStateAdapter(fragmentManager, lifecycle) {
    // These three must be set before the pager asks for a count or a page, or reading them throws.
    lateinit var navDataSource: NavDataSource
    lateinit var contentDataSource: ContentDataSource
    lateinit var list: List<ContentItem>


    override fun getItemCount(): Int {
        return list.size
    }

    override fun createFragment(position: Int): Fragment {
        val blockManager = BlockManager(context)
        // registerContentStoreView runs inside apply, so the callback gets the view before its
        // ContentStoreBlock is created.
        val contentStoreView =
            ContentStoreView(context, null, 0, customRecyclerSetter, customRefreshSetter).apply {
                registerContentStoreView(this)
            }
        val contentItem = list[position]
        val contentStoreBlock = ContentStoreBlock(owner, contentStoreView, contentDataSource, contentItem)
        blockManager.addBlock(contentStoreBlock)
        // eventBlock runs before onBlockManagerReady, and both run before createView, so both see
        // the manager before its view is built.
        eventBlock(blockManager)
        onBlockManagerReady(blockManager)
        // createView(ROOT_CONTAINER) builds the blocks into a plain container and returns it.
        val rootView = blockManager.createView(BlockManager.ROOT_CONTAINER)!!
        return ContentStoreFragment
            .newInstance(rootView, blockManager)
    }

    open fun registerContentStoreView(view: ContentStoreView) {
        registerView(view)
    }

    open fun onBlockManagerReady(blockManager: BlockManager) {}


}
