/*
 * Hosts the short-drama scene and feeds it pages of episodes. Each page is fetched on a worker
 * thread and applied on the main thread. onCreate picks the starting episode, from the saved
 * history when the intent asks for it, and loads the page that holds it. Pull-to-refresh reloads
 * from episode 1, and load-more continues after loadedUntil. Each load replaces or appends the
 * pager's items, copies them into vodDataSource and hands them to an open picker. The page view
 * calls back here for play, leave, like and menu events, and the picker calls back to jump, close
 * or fetch episodes it lacks.
 */
package com.torbedor.app.vod.scene.ui.guanyue

import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import com.torbedor.app.view.block.BlockManager
import com.torbedor.app.vod.scene.api.VodItem
import com.torbedor.app.vod.scene.data.ShortPlayDetailResponsePage
import com.torbedor.app.vod.scene.data.ShortPlayDetailResponsePage.ShortPlayItem
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.ShortVideoPageView
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.ShortVideoSceneView
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.episode.EpisodeChooseListener
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.episode.EpisodeDataSource
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.episode.EpisodePageUtil
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.isLiked
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.toEpisodeModel
import com.torbedor.iReader.DB.DBAdapter
import com.torbedor.iReader.app.URL
import com.torbedor.iReader.app.ui.ActivityBase
import com.torbedor.iReader.bookshelf.coldread.ShortPlayUtil
import com.torbedor.iReader.bookshelf.coldread.toReadHistoryModel
import com.torbedor.iReader.bookshelf.item.BookshelfItem
import com.torbedor.iReader.tools.NetUtil
import com.torbedor.utils.Util
import refresh.LoadMoreView
import refresh.RefreshView
import kotlin.concurrent.thread

/**
 * The short-drama player (route page://main/ShortPlayActivity, extras short_play_id and play_location_use_history):
 * the scene pages through the drama's episodes, fetched from the app's server a range at a time. Playing an
 * episode records it in the history; the episode bar opens the picker; likes go to the server.
 */
class ShortPlayActivity : ActivityBase(), ShortVideoPageView.PageListener, EpisodeChooseListener,
    EpisodeDataSource<VodItem> {
    /**
     * Assigned once in onCreate and used by every other method, so none of them may run before
     * onCreate.
     */
    lateinit var sceneView: ShortVideoSceneView
        private set
    /**
     * Stays -1 until the intent is read; after that, each loaded page overwrites it with the id
     * the server sends.
     */
    private var dramaId = -1
    /**
     * totalCount is the server's episode count and loadedUntil is the highest play order loaded so
     * far; loadedUntil < totalCount decides whether load-more stays on.
     */
    private var totalCount = 0
    private var loadedUntil = 0
    private var picker: EpisodePickerDialog? = null
    /**
     * Holds a copy of the adapter's items taken after each load, so later changes to the adapter
     * list do not alter what observers already hold.
     */
    override val vodDataSource = MutableLiveData<List<VodItem>>(emptyList())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sceneView = ShortVideoSceneView(this)
        setContentView(sceneView)
        sceneView.pageView.pageListener = this
        dramaId = intent.getIntExtra("short_play_id", -1)
        sceneView.setRefreshListener(object : RefreshView.OnRefreshListener {
            override fun onRefresh() = load(1, replace = true)
        })
        sceneView.setLoadMoreListener(object : LoadMoreView.OnLoadMoreListener {
            override fun onLoadMore() = load(loadedUntil + 1, replace = false)
        })
        // The defaults are episode 1 from its start, unless the history holds a place for this
        // drama.
        var order = 1
        var position = 0L
        if (intent.getBooleanExtra("play_location_use_history", false)) {
            // The first history entry of drama type with this id wins; its chapIndex becomes the
            // play order and its readposition the seek position, and a non-numeric position falls
            // back to 0.
            DBAdapter.getInstance().queryHistory().firstOrNull {
                it.type == BookshelfItem.TYPE_DRAMA && it.bookIdInt == dramaId
            }?.let {
                order = it.chapIndex
                position = it.readposition?.toLongOrNull() ?: 0
            }
        }
        sceneView.showLoading()
        // Loads the page that contains the start episode: with PAGE_SIZE 30, order 45 gives page
        // index 1 and start 31, so episodes 31 to 60 are fetched and the pager then jumps to index
        // 14.
        load(EpisodePageUtil.getPageIndex(order) * EpisodePageUtil.PAGE_SIZE + 1, replace = true, playOrder = order,
            playPosition = position)
    }

    /**
     * Fetches the episodes from [start] (a page of them). Without a network the load ends at once with nothing, and
     * an empty scene shows its network panel.
     */
    private fun load(start: Int, replace: Boolean, playOrder: Int = 0, playPosition: Long = 0) {
        // Without a network the load is reported as failed (false), with the third argument true,
        // the value a successful load passes when episodes remain.
        if (!Util.isNetWorkAvailable(this)) {
            sceneView.onLoadResult(replace, false, true)
            return
        }
        // end is inclusive: start 31 gives end 60, exactly PAGE_SIZE episodes.
        val end = start + EpisodePageUtil.PAGE_SIZE - 1
        // The request runs off the main thread, and every field and view update is posted back
        // through runOnUiThread.
        thread {
            val json = NetUtil.get("${URL.URL_BASE_PHP}/drama/episodes?dramaId=$dramaId&start=$start&end=$end")
            // A missing response and JSON that fails to parse both become null and are handled
            // alike.
            val page = json?.let { runCatching { ShortPlayDetailResponsePage.parse(it) }.getOrNull() }
            runOnUiThread {
                // Results that arrive after the activity began finishing are dropped.
                if (isFinishing) return@runOnUiThread
                if (page == null) {
                    sceneView.onLoadResult(replace, false, true)
                    return@runOnUiThread
                }
                // The server's page overwrites dramaId, totalCount and loadedUntil; an empty page
                // keeps loadedUntil unchanged.
                dramaId = page.dramaId
                totalCount = page.totalCount
                // Only the item whose order equals playOrder gets the saved position, which the
                // page view seeks to when that item plays; refresh and load-more pass 0 for
                // playOrder.
                page.items.firstOrNull { it.playOrder == playOrder }?.readPosition = playPosition
                loadedUntil = page.items.lastOrNull()?.playOrder ?: loadedUntil
                // append is !replace; replacing also makes the page view forget its playing
                // holder.
                sceneView.pageView.adapter.setItems(page.items, !replace)
                vodDataSource.value = sceneView.pageView.adapter.items.toList()
                sceneView.onLoadResult(replace, true, loadedUntil < totalCount)
                val index = page.items.indexOfFirst { it.playOrder == playOrder }
                if (index > 0) sceneView.pageView.viewPager().setCurrentItem(index, false)
                // An open picker receives the newly loaded episodes as well.
                picker?.onEpisodesLoaded(page.items)
            }
        }
    }

    /**
     * Called by the page view each time a page starts playing.
     */
    override fun onPlay(item: ShortPlayItem) {
        record(item)
        // Only a drama already on the short-play shelf is moved to the front, with its current
        // episode and episode count.
        if (ShortPlayUtil.isExistInShortPlayShelf(item.dramaId.toString())) {
            ShortPlayUtil.updateDramaOrder2First(item.dramaId.toString(), item.playOrder, item.totalCount)
        }
    }

    /**
     * Called after the page view has stored the leaving position on the item.
     */
    override fun onLeave(item: ShortPlayItem) = record(item)

    /** The history and the cold-start file keep the episode and its place. */
    private fun record(item: ShortPlayItem) {
        val history = item.toReadHistoryModel()
        ShortPlayUtil.updateShortPlayHistory(history)
        ShortPlayUtil.saveColdBookInfo(history)
    }

    /** The like was flipped on the page; the server's answer comes back as "like_add"/"like_remove". */
    override fun onLikeClick(item: ShortPlayItem, pageBlockManager: BlockManager) {
        // Read on the main thread before the request; the Holder posts this callback after
        // LikeBlock flips the like, so liked is the new state and decides like=1 or like=0.
        val liked = item.isLiked()
        thread {
            // Any non-null response counts as success; the body is not read.
            val ok = NetUtil.get("${URL.URL_BASE_PHP}/drama/like?episodeId=${item.episodeId}&like=${if (liked) 1 else 0}") != null
            // The result goes back to that page's blocks under a key chosen by the like direction.
            runOnUiThread { pageBlockManager.putData(if (liked) "like_add" else "like_remove", ok) }
        }
    }

    override fun onMenuClick(item: ShortPlayItem) = openEpisodePage()

    override fun openEpisodePage() {
        // Only ShortPlayItem entries are passed, in pager order.
        val items = sceneView.pageView.adapter.items.filterIsInstance<ShortPlayItem>()
        // No picker opens when the page in front has no bound item.
        val current = sceneView.pageView.currentBlockManager()?.getData(ShortPlayItem::class.java) ?: return
        picker = EpisodePickerDialog(current.toEpisodeModel(), items, this, this).also {
            it.show(supportFragmentManager, "episodes")
        }
    }

    /**
     * An episode already in the pager is jumped to directly; otherwise its page replaces the list,
     * and it plays from the start because no position is passed.
     */
    override fun onClick(playId: Int, order: Int) {
        val items = sceneView.pageView.adapter.items.filterIsInstance<ShortPlayItem>()
        val index = items.indexOfFirst { it.playOrder == order }
        if (index >= 0) {
            sceneView.pageView.viewPager().setCurrentItem(index, false)
        } else {
            load(EpisodePageUtil.getPageIndex(order) * EpisodePageUtil.PAGE_SIZE + 1, replace = true, playOrder = order)
        }
        // The picker closes in both cases, before any new load completes.
        dismiss()
    }

    override fun dismiss() {
        // Allowing state loss lets the dialog close even after the activity has saved its state.
        picker?.dismissAllowingStateLoss()
        picker = null
    }

    override fun pageSelect(position: Int) {
        picker?.showPage(position)
    }

    /** The picker asks for episodes it has no data for. */
    override fun onLoadMore(playId: Int, start: Int, end: Int) {
        // Failures are dropped silently, so the picker only hears about pages that loaded; the
        // drama id here is the playId the picker passes.
        thread {
            val json = NetUtil.get("${URL.URL_BASE_PHP}/drama/episodes?dramaId=$playId&start=$start&end=$end")
            val page = json?.let { runCatching { ShortPlayDetailResponsePage.parse(it) }.getOrNull() } ?: return@thread
            runOnUiThread { picker?.onEpisodesLoaded(page.items) }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stopping the page view still saves the playing episode's place through onLeave.
        sceneView.pageView.stop()
    }
}
