/*
 * Hosts a content-store tab view in a fragment and reports analytics each time the page is shown.
 * The arguments stored by newInstance are read back through getters that turn a missing or null
 * entry into an empty string. These values feed both the event block and the report JSON. The root
 * view is built once per fragment instance and reused, and the activity-scoped view model gets the
 * nav key on first use. Pause and resume are passed on to the pager's current page fragment,
 * except for the first resume after a view is created.
 */
package com.torbedor.app.vod.scene.ui.guanyue.contentstore

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.torbedor.app.base.FragmentBase
import com.torbedor.app.contentstore.view.contentview.ContentStoreTabView
import com.torbedor.iReader.adThird.AdEventReporter
import com.torbedor.iReader.tools.Util
import com.torbedor.sls.util.putIfAbsent
import com.torbedor.utils.extension.getDp
import org.json.JSONObject

class ContentTabFragment : FragmentBase() {
    companion object {
        private const val ARG_NAV_KEY = "ARG_NAV_KEY"
        private const val TOP_TAB = "TOP_TAB"
        private const val TOP_TAB_ID = "TOP_TAB_ID"
        private const val BAR_TAB = "BAR_TAB"

        /**
         * Null values are stored as given; the getters below turn them into empty strings when
         * read.
         */
        @JvmStatic
        fun newInstance(
            navKey: String?, topTab: String?, topTabId: String?, barTab: String?
        ): ContentTabFragment {
            val fragment = ContentTabFragment()
            val bundle = Bundle()
            bundle.putString(ARG_NAV_KEY, navKey)
            bundle.putString(TOP_TAB, topTab)
            bundle.putString(TOP_TAB_ID, topTabId)
            bundle.putString(BAR_TAB, barTab)
            fragment.arguments = bundle
            return fragment
        }
    }

    private val barTab: String
        get() {
            return arguments?.getString(BAR_TAB) ?: ""
        }

    private val navKey: String
        get() {
            return arguments?.getString(ARG_NAV_KEY) ?: ""
        }

    private val topTab: String
        get() {
            return arguments?.getString(TOP_TAB) ?: ""
        }

    private val topTabId: String
        get() {
            return arguments?.getString(TOP_TAB_ID) ?: ""
        }

    /**
     * Lazy, so initNavKey runs once per fragment instance, even though the view model itself is
     * shared at activity scope.
     */
    private val viewModel: ContentTabViewModel by lazy {
        ViewModelProvider(requireActivity()).get(ContentTabViewModel::class.java).also {
            it.initNavKey(navKey)
        }
    }

    private var rootView: ContentStoreTabView? = null
    /**
     * True from onCreateView until the next onResume, so that resume is not passed on to the
     * current page.
     */
    private var isNewCreate = true

    // Looks up the fragment of the current pager page by its tag
    private val currentFragment: Fragment?
        get() {
            val currentItem = rootView?.getViewPager()?.currentItem
            // The search uses the activity's fragment manager, the same one given to setup; page 2
            // gives tag "f2", and with no root view the tag is "fnull".
            return requireActivity().supportFragmentManager.findFragmentByTag("f" + currentItem)
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Later calls return the same view, so the pager and its state survive view recreation.
        if (rootView == null) {
            val contentStoreTabView = CustomContentStoreTabView(inflater.context)
            contentStoreTabView.tag = "bookLibraryItem"
            contentStoreTabView.setPadding(
                0,
                104.getDp().toInt() + Util.getStatusBarHeight(),
                0,
                0
            )
            // The lambda reads the tab arguments only when it runs, through the getters.
            contentStoreTabView.setEventBlock {
                addBlock(
                    ContentEventBlock(
                        viewModel, barTab, topTab, topTabId
                    )
                )
            }
            // Both view-model parameters receive the same instance.
            contentStoreTabView.setup(
                requireActivity(),
                requireActivity().supportFragmentManager,
                requireActivity().lifecycle,
                viewModel,
                viewModel
            )
            rootView = contentStoreTabView
        }
        // This is set again when the cached view is returned.
        this.isNewCreate = true
        return rootView!!
    }

    override fun onPause() {
        super.onPause()
        // Forwarded by hand because the pages are found in the activity's fragment manager rather
        // than a child manager of this fragment.
        currentFragment?.onPause()
    }

    override fun onResume() {
        super.onResume()
        AdEventReporter.reportPageShow("duanju", "短剧页")
        // The first resume after onCreateView is skipped; later resumes, such as coming back to
        // this tab, are forwarded.
        if (!isNewCreate) {
            currentFragment?.onResume()
        }
        isNewCreate = false
        // The tab fields are re-read from the arguments on every resume.
        val json = JSONObject()
        json.putIfAbsent("position", "duanju")
        json.putIfAbsent("top_tab", topTab)
        json.putIfAbsent("top_tab_id", topTabId)
        json.putIfAbsent("bar_tab", barTab)
        AdEventReporter.reportEvent("enter_duanju_page", json)
    }

}
