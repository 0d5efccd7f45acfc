/*
 * Serves a view and block manager built elsewhere as a pager page and forwards resume and pause to
 * the blocks. A fragment the system recreates without newInstance has neither, so it shows
 * nothing.
 */
package com.torbedor.app.contentstore.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.torbedor.app.view.block.BlockManager

/**
 * A page of the store's pager: the view its blocks built, shown while the page is, and told when it shows and hides.
 */
class ContentStoreFragment : Fragment() {
    private var rootView: View? = null
    private var blockManager: BlockManager? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        (rootView?.parent as? ViewGroup)?.removeView(rootView)
        return rootView
    }

    override fun onResume() {
        super.onResume()
        blockManager?.onResume()
    }

    override fun onPause() {
        super.onPause()
        blockManager?.onPause()
    }

    companion object {
        @JvmStatic
        fun newInstance(rootView: View, blockManager: BlockManager): Fragment = ContentStoreFragment().also {
            it.rootView = rootView
            it.blockManager = blockManager
        }
    }
}
