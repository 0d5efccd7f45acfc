/*
 * Sets up the shared favourites fragment for dramas. Overrides mark it as neither a bookshelf nor
 * a list shelf, turn off grid ads and video books, and supply drama-specific delete and selection
 * strings. The grid adapter, the grid view and the delete thread are all built with a false flag.
 * Entering the page and starting batch edit are both reported through AdEventReporter.
 */
package com.torbedor.iReader.bookshelf.ui

import android.os.Message
import com.chaozh.iReaderFree.R
import com.torbedor.iReader.adThird.AdEventReporter
import com.torbedor.iReader.app.APP
import com.torbedor.iReader.bookshelf.manager.DeleteThread
import com.torbedor.iReader.bookshelf.manager.ShelfManager
import com.torbedor.iReader.tools.LOG
import org.json.JSONObject

class SerialFAVFragment : BaseFAVFragment() {

    /**
     * Because this runs in the constructor, the flag is already true before any lifecycle callback
     * from the base class can read it.
     */
    init {
        mIsInitOperateFloatAd = true
    }

    override fun enterPage() {
        // Any exception thrown while building or sending the event is logged and never leaves
        // enterPage.
        kotlin.runCatching {
            val jsonObject = JSONObject()
            jsonObject.put("bar_tab", "\u4e66\u67b6")
            jsonObject.put("top_tab", "\u77ed\u5267")
            AdEventReporter.reportEvent("enter_duanju_page", jsonObject)
        }.onFailure {
            LOG.e(it)
        }
    }

    override fun handleMessage(msg: Message): Boolean {
        // request to enter batch edit mode
        if (msg.what == 920055) {
            changeStatus(ShelfMode.Edit_Normal, BookImageView(context), null)
            AdEventReporter.reportClick("bookshelf_click", "\u77ed\u5267\u7f16\u8f91", "\u6279\u91cf\u7ba1\u7406")
        }
        // Every message, including 920055, still reaches the base handler, and the base handler's
        // result is what gets returned.
        return super.handleMessage(msg)
    }

    override fun getPage(): String {
        return "\u77ed\u5267\u9875"
    }

    override fun getPageType(): String {
        return "duanju"
    }

    override fun isBookShelf(): Boolean {
        return false
    }

    override fun isListShelf(): Boolean {
        return false
    }

    override fun getAdapterGridList(): BookShelfGridAdapter {
        return BookShelfGridAdapter(getActivity(), this, false)
    }

    override fun getViewGridShelf(): ViewGridBookShelf {
        return ViewGridBookShelf(getActivity(), false)
    }

    override fun getViewGridShelfTopMargin(): Int {
        return 0
    }

    override fun dataChange(): Boolean {
        // The result comes from the ShelfManager singleton, not from any state held in this
        // fragment.
        return ShelfManager.getInstance().hasDataChanged()
    }

    override fun isShowGridAd(): Boolean {
        return false
    }

    override fun isShowVideoBook(): Boolean {
        return false
    }

    override fun getDeleteDialogMsg(): String {
        return APP.getString(R.string.drama_fav_dialog_delete_msg)
    }

    override fun getDeleteDialogTitle(): String {
        return APP.getString(R.string.remove_drama)
    }

    override fun getDeleteThread(selectAll: Boolean): DeleteThread {
        // selectAll is passed through unchanged, and the third argument is false, like the flag
        // given to the adapter and the grid shelf.
        return DeleteThread(handler, selectAll, false)
    }

    override fun getSelectTitleString(): String {
        return resources.getString(R.string.shelf_selected_none_drama)
    }

    /**
     * selectNumNotShelf fills the count placeholder in the drama selection format string.
     */
    override fun getSelectString(selectNumNotShelf: Int): String {
        return resources.getString(R.string.shelf_fold_selected_drama_num, selectNumNotShelf)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
