/*
 * Drives playback in a vertical ViewPager2 of episode pages. The page-selected callback and the
 * adapter's attach and detach callbacks decide which Holder plays. play first saves the leaving
 * episode's place, then moves the single PlaybackController to the new page's VideoView and seeks
 * to any saved position. The strategy manager learns the item list and the play index, and the
 * pre-render manager warms up its sources. Listener callbacks report play, leave, like and menu
 * events to the host.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.bytedance.playerkit.player.playback.PlaybackController
import com.bytedance.playerkit.player.playback.VideoView
import com.bytedance.playerkit.player.volcengine.preload.MyStrategyManager
import com.torbedor.app.view.block.BlockManager
import com.torbedor.app.vod.scene.api.VodItem
import com.torbedor.app.vod.scene.data.ShortPlayDetailResponsePage.ShortPlayItem
import com.torbedor.app.vod.scene.data.toMediaSource
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.*
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.preRender.PreRenderManager

/**
 * The vertical pager of videos. Each page is a block tree with its own data bus; the page in front plays (one
 * playback controller moves from page to page) and its neighbours are pre-rendered.
 */
class ShortVideoPageView(context: Context) : FrameLayout(context) {
    /** Told what the user does on a page. */
    interface PageListener {
        fun onPlay(item: ShortPlayItem)
        /** The episode was left: its item holds the place it was left at. */
        fun onLeave(item: ShortPlayItem)
        fun onLikeClick(item: ShortPlayItem, pageBlockManager: BlockManager)
        fun onMenuClick(item: ShortPlayItem)
    }

    val adapter = Adapter()
    private val pager = ViewPager2(context)
    private val controller = PlaybackController()
    /**
     * The holder whose video view the controller is bound to, or null; it is always compared by
     * identity.
     */
    private var playing: Holder? = null
    val strategyManager = MyStrategyManager()
    val preRenderManager = PreRenderManager(strategyManager)

    /** The scene's block manager, which the pages read their bottom inset from. */
    var parentBlockManager: BlockManager? = null
    var pageListener: PageListener? = null

    init {
        pager.orientation = ViewPager2.ORIENTATION_VERTICAL
        pager.adapter = adapter
        addView(pager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // The pre-render manager looks up a vid's index in the strategy's sources, using 0 when
        // the vid is unknown.
        preRenderManager.init(context) { vid -> strategyManager.sourcesIndex[vid] ?: 0 }
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // When the holder is not bound yet this does nothing, and onViewAttachedToWindow
                // starts it once it attaches.
                holderAt(position)?.let { play(it) }
            }
        })
    }

    fun viewPager(): ViewPager2 = pager

    private fun holderAt(position: Int): Holder? =
        (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(position) as Holder?

    /** The block manager of the page now shown. */
    fun currentBlockManager(): BlockManager? = holderAt(pager.currentItem)?.blockManager

    private fun play(holder: Holder) {
        // A page that is already playing is not restarted, since selection and attach can both
        // fire for it.
        if (playing === holder) return
        val item = holder.item ?: return
        // leave runs before stopPlayback so the old player can still report its position.
        leave()
        controller.stopPlayback()
        playing = holder
        val position = holder.adapterPosition
        // The strategy is told the pager position, and the pre-render manager the episode id, of
        // the page now playing.
        strategyManager.playIndex = position
        preRenderManager.currentVid = item.episodeId.toString()
        preRenderManager.getPreRenderEngine(item.episodeId.toString())
        // Bind, set the source, then start; player() may still be null at the seek, and the seek
        // is then skipped.
        controller.bind(holder.videoView)
        holder.videoView.bindDataSource(item.toMediaSource())
        controller.startPlayback()
        // an episode left before plays on where it was left
        if (item.readPosition > 0) holder.videoView.player()?.seekTo(item.readPosition)
        // Every source of the strategy is handed to pre-rendering, and null entries are skipped.
        strategyManager.source?.forEach { source -> source?.let { preRenderManager.startPreRender(it) } }
        pageListener?.onPlay(item)
    }

    /** Keeps the place of the episode being left on its item (the start again once it was played to its end). */
    private fun leave() {
        // Nothing is recorded when there is no playing item or no player.
        val item = playing?.item ?: return
        val player = playing?.videoView?.player() ?: return
        // A finished episode saves 0 so its next play starts over; one left at 12000 while playing
        // saves 12000.
        item.readPosition = if (player.isCompleted) 0 else player.currentPosition
        pageListener?.onLeave(item)
    }

    /** Stops the video in front (the screen is closing). */
    fun stop() {
        leave()
        controller.stopPlayback()
        // Unlike a detach, closing also clears pre-rendering.
        preRenderManager.clear()
        playing = null
    }

    inner class Adapter : RecyclerView.Adapter<Holder>() {
        val items = mutableListOf<VodItem>()

        @SuppressLint("NotifyDataSetChanged")
        fun setItems(list: List<VodItem>, append: Boolean) {
            // Replacing the list forgets the playing holder, so the next selected or attached page
            // plays again even if it reuses the same holder.
            if (!append) {
                items.clear()
                playing = null
            }
            items.addAll(list)
            // The strategy always gets the whole list, whether the new items were appended or not.
            strategyManager.setSources(items.strategySources()?.filterNotNull())
            // The whole list is rebound, hence the lint suppression.
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder = Holder(parent.context)

        override fun onBindViewHolder(holder: Holder, position: Int) {
            // Every item must be a ShortPlayItem; any other VodItem throws here.
            holder.bind(items[position] as ShortPlayItem)
        }

        override fun onViewAttachedToWindow(holder: Holder) {
            holder.blockManager.putData("is_attach_from_window", true)
            // Only the page at the pager's current item starts playing when it attaches.
            if (holder.adapterPosition == pager.currentItem) {
                play(holder)
            }
        }

        override fun onViewDetachedFromWindow(holder: Holder) {
            holder.blockManager.putData("is_attach_from_window", false)
            // Detaching the playing page saves its place and stops it; other pages only get the
            // attach flag.
            if (playing === holder) {
                leave()
                controller.stopPlayback()
                playing = null
            }
        }
    }

    /** One page: its video view and the block tree over it. */
    inner class Holder(context: Context) : RecyclerView.ViewHolder(SeekSlideFrameLayout(context)) {
        /**
         * Each page owns its VideoView, and the shared controller is bound to it only while that
         * page plays.
         */
        val videoView = VideoView(context)
        val blockManager = BlockManager(context)
        var item: ShortPlayItem? = null

        init {
            itemView.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT)
            // The block tree is built once per holder and reused across binds; data put on
            // blockManager reaches all of these blocks.
            blockManager.addBlock(
                VideoPageRootBlock()
                    .addBlock(VideoViewParentBlock().addBlock(VideoViewBlock(videoView)).addBlock(LoadingBlock()))
                    .addBlock(
                        PlayerInfoBlock()
                            .addBlock(RightVBlock().addBlock(LikeBlock()))
                            .addBlock(ImmerseBlock())
                            .addBlock(EpisodeBlock())
                    )
                    .addBlock(SeekBlock())
                    .addBlock(RecordNumberBlock())
                    .addBlock(DoubleClickBlock())
            )
            blockManager.createView(itemView as ViewGroup)
            (itemView as SeekSlideFrameLayout).apply {
                setSeekEnabled(true)
                setSeekSlideListener(object : SeekSlideFrameLayout.SeekSlideListener {
                    // Horizontal seek drags are accepted only while the player is in a playback
                    // state, and they reach the blocks as drag_seek_event.
                    override fun isEnable(): Boolean = videoView.player()?.isInPlaybackState == true

                    override fun onSeekSlide(event: MotionEvent) {
                        blockManager.putData("drag_seek_event", event)
                    }
                })
            }
            // Handles on_click strings from the blocks; clicks before the first bind are ignored.
            blockManager.getObservable<String>("on_click") { click ->
                val bound = item ?: return@getObservable
                when (click) {
                    // LikeBlock reports the click before it flips the like: the new state is read after
                    "like_click" -> itemView.post { pageListener?.onLikeClick(bound, blockManager) }
                    "menu_click" -> pageListener?.onMenuClick(bound)
                }
            }
        }

        fun bind(item: ShortPlayItem) {
            this.item = item
            // The item is put on the bus before the flags, so blocks reacting to view_holder_bind
            // can already read it.
            blockManager.putData(item)
            blockManager.putData("parent_block_manager", parentBlockManager)
            blockManager.putData("view_holder_bind", true)
        }
    }
}
