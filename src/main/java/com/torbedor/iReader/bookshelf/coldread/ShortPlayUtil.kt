/*
 * Holds the app-wide "show short plays" flag and forwards shelf, history and cold-start operations
 * for short plays. The flag is computed on the first isShowShortPlay call and refreshed by
 * updateShortPlayShowStatus on the UI thread. Users on a locally stored opt-in list always see
 * short plays, and everyone else gets the A/B test result. When the flag changes, registered
 * AbChangeCallbacks are notified by a post to the current handler. Callbacks are held weakly and
 * guarded by mLock. The shelf helpers parse the string id to Int and do nothing, or return false,
 * when it is null or not numeric.
 */
package com.torbedor.iReader.bookshelf.coldread

import android.os.Bundle
import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.torbedor.iReader.DB.DBAdapter
import com.torbedor.iReader.DB.SPHelper
import com.torbedor.iReader.app.APP
import com.torbedor.iReader.app.PATH
import com.torbedor.iReader.bookshelf.item.BookshelfItem
import com.torbedor.iReader.plugin.MineRely
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.read.history.model.ReadHistoryModel
import com.torbedor.iReader.read.ui.bean.ColdBook
import com.torbedor.iReader.tools.ABTestUtil
import com.torbedor.iReader.tools.LOG
import com.torbedor.iReader.tools.Util
import playhistory.ShortPlayHistoryManager
import java.lang.ref.WeakReference
import java.util.ArrayList

object ShortPlayUtil {

    /**
     * Weak references let listeners be collected without unregistering. Cleared entries stay in
     * the list until removeAbChangeCallback sweeps them.
     */
    private val mCallBackList = ArrayList<WeakReference<AbChangeCallback>>()
    private val mLock = Any()

    /**
     * 是否显示短剧功能
     */
    private var showShortPlayStatus = false

    /**
     * 当前是否正在播放短剧
     */
    var isPlaying = false

    /**
     * 是否已初始化短剧显示状态
     */
    private var isInitShortPlayStatusValue = false

    fun addAbChangeCallback(callback: AbChangeCallback?) {
        if (callback == null) {
            return
        }
        synchronized(mLock) {
            // The duplicate check compares by identity, so the same callback registered twice is
            // stored once.
            if (!containsKey(callback)) {
                mCallBackList.add(WeakReference(callback))
            }
        }
    }

    fun removeAbChangeCallback(callback: AbChangeCallback?) {
        if (callback == null) {
            return
        }
        synchronized(mLock) {
            // Iterates backwards so removeAt does not shift entries still to be visited. Cleared
            // references are pruned in the same pass.
            var i = mCallBackList.size - 1
            while (i >= 0) {
                val reference = mCallBackList[i]
                if (reference.get() == null || reference.get() === callback) {
                    mCallBackList.removeAt(i)
                }
                i--
            }
        }
    }

    private fun containsKey(callback: AbChangeCallback): Boolean {
        for (reference in mCallBackList) {
            if (reference.get() === callback) {
                return true
            }
        }
        return false
    }

    private fun onAbValueChange() {
        if (mCallBackList.size == 0) {
            return
        }
        // Posting runs the callbacks on the handler's thread after the new status has been stored.
        APP.getCurrHandler().post(Runnable {
            // Works on a copy taken under the lock, so a callback can add or remove listeners
            // while the loop runs.
            val callBacks: Array<WeakReference<AbChangeCallback>>? = collectAbChangeCallbacks()
            if (callBacks == null || callBacks.size == 0) return@Runnable
            for (reference in callBacks) {
                val callback = reference.get()
                if (callback != null) {
                    callback.onAbValueChange()
                }
            }
        })
    }

    private fun collectAbChangeCallbacks(): Array<WeakReference<AbChangeCallback>>? {
        synchronized(mLock) {
            if (mCallBackList.size > 0) {
                return mCallBackList.toTypedArray()
            }
        }
        return null
    }

    /**
     * 跳转到短剧馆
     */
    fun jumpToShortPlayChannel() {
        PluginRely.jumpToMainPage(
            APP.getCurrActivity(),
            MineRely.parseTabIndex("bookstore"),
            "SHORTPLAY01"
        )
    }

    /**
     * 打开短剧播放页
     */
    fun openShortPlayPage(shortPlayId: String?) {
        val bundle = Bundle()
        // A null id maps to -1, while a non-numeric id makes toInt throw NumberFormatException.
        // The shelf helpers use toIntOrNull instead.
        bundle.putInt("short_play_id", if (shortPlayId == null) -1 else shortPlayId.toInt())
        bundle.putBoolean("play_location_use_history", true)
        PluginRely.startActivityOrFragment(
            APP.getCurrActivity(),
            "page://main/ShortPlayActivity", bundle
        )
    }

    /**
     * 当前短剧是否正在播放
     *
     */
    fun isVideoPlaying(): Boolean {
        return isPlaying
    }

    public fun isShowShortPlay(): Boolean {
        // The flag is marked before the refresh, so only the first call requests one. The value
        // returned is whatever showShortPlayStatus holds at that moment.
        if (!isInitShortPlayStatusValue) {
            isInitShortPlayStatusValue = true
            updateShortPlayShowStatus()
        }
        return showShortPlayStatus
    }

    /**
     * 刷新是否显示短剧的状态
     */
    fun updateShortPlayShowStatus() {
        PluginRely.runOnUiThread {
            // Captured so listeners are notified only when the computed value actually differs.
            val oldStatus = showShortPlayStatus
            // Comma-joined user names, e.g. adding "u2" to ",u1" gives ",u1,u2"; matched by whole
            // entry.
            val sp_key_open_shortplay_by_toufang =
                SPHelper.getInstance().getString("sp_key_open_shortplay_by_toufang", "")
            val userName = PluginRely.getUserName()
            // Without a user name the opt-in list cannot apply, and only the A/B result decides.
            if (TextUtils.isEmpty(userName)) {
                showShortPlayStatus = ABTestUtil.isShortPlayEnabled()
                LOG.APM_D(
                    "short_play_ab",
                    "当前账号没有投放开剧，使用ab结果，是否显示短剧：${showShortPlayStatus}"
                )
            } else {
                // Matches whole entries. ",u1,u2" splits to "", "u1" and "u2", so "u1" matches and
                // "u" does not. An empty name never reaches here, so the leading empty entry
                // cannot match.
                if (sp_key_open_shortplay_by_toufang.split(",").contains(userName)) {
                    //在投放开短剧名单里，直接显示
                    LOG.APM_D("short_play_ab", "当前账号投放开剧，直接显示短剧")
                    showShortPlayStatus = true
                } else {
                    showShortPlayStatus = ABTestUtil.isShortPlayEnabled()
                    LOG.APM_D(
                        "short_play_ab",
                        "当前账号没有投放开剧，使用ab结果，是否显示短剧：${showShortPlayStatus}"
                    )
                }
            }
            // An unchanged value skips the callbacks.
            if (oldStatus != showShortPlayStatus) {
                LOG.APM_W("short_play_ab", "是否显示短剧状态变化，刷新UI")
                onAbValueChange()
            } else {
                LOG.APM_I("short_play_ab", "是否显示短剧状态变化 无变化，不需要刷新")
            }
        }

    }

    /**
     * 设置当前账号投放开了短剧
     */
    fun setHasOpenShortPlayByTouFang() {
        val sp_key_open_shortplay_by_toufang =
            SPHelper.getInstance().getString("sp_key_open_shortplay_by_toufang", "")
        val userName = PluginRely.getUserName()
        // Appends only names not already listed. Starting from "", adding "u1" gives ",u1". The
        // refresh that follows then sets the flag to true for this user.
        if (!TextUtils.isEmpty(userName) && !sp_key_open_shortplay_by_toufang.split(",").contains(userName)) {
            SPHelper.getInstance().setString(
                "sp_key_open_shortplay_by_toufang", sp_key_open_shortplay_by_toufang
                        + "," + userName
            )
            updateShortPlayShowStatus()
        }
    }

    /**
     * 短剧的记录放到书架前面，通过短剧ID来搜索
     * @param shortPlayId
     */
    public fun updateDramaOrder2First(shortPlayId: String?) {
        // Null or non-numeric ids are ignored.
        shortPlayId?.toIntOrNull()?.let {
            DBAdapter.getInstance().updateDramaOrder2First(it)
        }
    }

    /**
     * 短剧的记录放到书架前面，通过短剧ID来搜索
     * @param shortPlayId
     * @param currCount curr
     * @param totalCount curr.count
     */
    public fun updateDramaOrder2First(
        shortPlayId: String?, currCount: Int, totalCount: Int
    ) {
        shortPlayId?.toIntOrNull()?.let {
            DBAdapter.getInstance().updateDramaOrder2First(it, currCount, totalCount)
        }
    }

    /**
     * 通过短剧ID来删除当前短剧
     * @param shortPlayId
     * @return 是否删除成功
     */
    fun deleteDrama(shortPlayId: String?): Boolean {
        // The "== true" turns a skipped call (null) into false.
        return shortPlayId?.toIntOrNull()?.let {
            DBAdapter.getInstance().delete2DramaID(it)
        } == true
    }

    /**
     * 通过短剧ID来查找短剧是否在书架上
     * @param shortPlayId
     * @return 是否在书架
     */
    public fun isExistInShortPlayShelf(shortPlayId: String?): Boolean {
        // Same parsing as deleteDrama: an id that cannot be parsed reports false.
        return shortPlayId?.toIntOrNull()?.let {
            DBAdapter.getInstance().queryDramaIdIsExist(it)
        } == true
    }

    fun addShortPlayToShelf(bookshelfItem: BookshelfItem?) {
        bookshelfItem?.let {
            DBAdapter.getInstance().insertDramaFirst(it)
        }
    }

    /**
     * 更新短剧播放记录
     * @param model 短剧记录
     */
    public fun updateShortPlayHistory(model: ReadHistoryModel) {
        ShortPlayHistoryManager.getInstance().updateHistory(model)
    }

    /**
     * 更新短剧的剧集信息
     * @param bookshelfItem
     */
    public fun updateEpisodeInfo(bookshelfItem: BookshelfItem?) {
        bookshelfItem?.let {
            DBAdapter.getInstance().updateEpisodeInfo(it)
        }
    }

    /**
     * 将短剧信息保存到冷启动书籍文件
     * @param model
     */
    public fun saveColdBookInfo(model: ReadHistoryModel) {
        // Nothing is written while short plays are hidden for this user.
        if (!isShowShortPlay()) {
            if (PluginRely.isDebuggable()) {
                LOG.I("coldOpenBook", "ab不支持短剧:不保存短剧信息")
            }
            return
        }
        try {

            // Copies the history fields into a ColdBook, serializes it with fastjson and writes it
            // to the cold-open book file.
            val coldBook = ColdBook()
            coldBook.bookId = model.bookIdInt
            coldBook.bookName = model.bookName
            coldBook.readProgress = model.readposition
            coldBook.currentChapIndex = model.chapIndex
            coldBook.bookType = model.type
            val json = JSON.toJSONString(coldBook)
            if (PluginRely.isDebuggable()) {
                LOG.I("coldOpenBook", "保存的数据:${json}")
            }
            Util.writeString(PATH.getColdOpenBookFilePath(), json)

        } catch (t: Throwable) {

        }
    }
}
