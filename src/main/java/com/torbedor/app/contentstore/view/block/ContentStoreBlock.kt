/*
 * Fills a store view's vertical list with one row per section, each row a horizontal list of
 * plays, and grows the list a page at a time on load-more. load asks the data source for page
 * nextPage, appends the sections it gets and moves nextPage past the page the server reported.
 * ReportAssist reports which plays are visible by section and position, and the block turns those
 * reports into exposure events.
 */
package com.torbedor.app.contentstore.view.block

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torbedor.app.contentstore.R
import com.torbedor.app.contentstore.model.remote.ContentStore
import com.torbedor.app.contentstore.utils.CountFormatter
import com.torbedor.app.contentstore.utils.ReportAssist
import com.torbedor.app.contentstore.view.contentview.ContentStoreView
import com.torbedor.app.view.block.Block
import com.torbedor.iReader.bookshelf.coldread.ShortPlayUtil
import datasource.ContentDataSource
import model.ContentItem

/**
 * One store page: the sections of a navigation entry, each a row of its short plays with their counts and tags,
 * loaded a page at a time. A play shown is put on the bus as "content_expose", a tap as "content_click" before
 * the player opens.
 */
class ContentStoreBlock(
    private val owner: LifecycleOwner,
    private val storeView: ContentStoreView,
    private val dataSource: ContentDataSource,
    private val contentItem: ContentItem
) : Block() {
    private val sections = mutableListOf<ContentStore.Section>()
    private val adapter = SectionAdapter()
    /**
     * The next page to ask for; it moves only on a good answer, so a failed load retries the same
     * page on the next pull.
     */
    private var nextPage = 1
    private var reportAssist: ReportAssist? = null

    override fun onCreateView(inflater: LayoutInflater?, parent: ViewGroup?): View = storeView

    override fun onViewCreated() {
        super.onViewCreated()
        storeView.recyclerView.adapter = adapter
        storeView.refreshLayout.setOnLoadMoreListener { load() }
        reportAssist = ReportAssist(storeView.recyclerView, object : ReportAssist.ReportListener {
            override fun onReport(view: View, adapterIndex: Int, levelAdapterIndex: Int, isVisible: Boolean) {
                // adapterIndex picks the section and levelAdapterIndex picks the play within it; a
                // negative inner index, or one out of range, reports nothing.
                if (isVisible && levelAdapterIndex >= 0) {
                    sections.getOrNull(adapterIndex)?.shortPlayList?.getOrNull(levelAdapterIndex)?.let {
                        putData("content_expose", it)
                    }
                }
            }
        }, contentItem.name)
        // The first page loads as soon as the view is set up; later pages come only from
        // load-more.
        load()
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun load() {
        dataSource.loadContent(contentItem, nextPage) { store ->
            if (store == null) {
                storeView.refreshLayout.finishLoadMore(false)
                return@loadContent
            }
            sections.addAll(store.items)
            // The whole list is rebound after the append, which also gives every rebound row a new
            // inner adapter.
            adapter.notifyDataSetChanged()
            // The next page follows the page the server reports, not the one asked for: an answer
            // for page 3 makes the next request page 4.
            nextPage = store.info.page + 1
            // With no more pages the footer switches to its no-more state, which stops further
            // load-more calls.
            if (store.info.hasMore) storeView.refreshLayout.finishLoadMore(true)
            else storeView.refreshLayout.finishLoadMoreWithNoMoreData()
        }
    }

    override fun onResume() {
        reportAssist?.onResume()
    }

    override fun onPause() {
        reportAssist?.onPause()
    }

    private fun open(play: ContentStore.ShortPlay) {
        // The click event goes out before the player opens, and a null id is passed on as null.
        putData("content_click", play)
        ShortPlayUtil.openShortPlayPage(play.id?.toString())
    }

    private class Holder(view: View) : RecyclerView.ViewHolder(view)

    private inner class SectionAdapter : RecyclerView.Adapter<Holder>() {
        override fun getItemCount() = sections.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.content_store_section, parent, false)
            // Each section row gets its horizontal layout manager once, at creation; only the
            // adapter changes when the row is rebound.
            view.findViewById<RecyclerView>(R.id.billboard_rv).layoutManager =
                LinearLayoutManager(parent.context, RecyclerView.HORIZONTAL, false)
            return Holder(view)
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val section = sections[position]
            holder.itemView.findViewById<TextView>(R.id.content_section_title).text = section.title
            // A section with no play list shows an empty row.
            holder.itemView.findViewById<RecyclerView>(R.id.billboard_rv).adapter =
                PlayAdapter(section.shortPlayList ?: emptyList())
        }
    }

    private inner class PlayAdapter(private val plays: List<ContentStore.ShortPlay>) : RecyclerView.Adapter<Holder>() {
        override fun getItemCount() = plays.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.content_store_play, parent, false))

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val play = plays[position]
            holder.itemView.findViewById<TextView>(R.id.content_play_name).text = play.shortPlayName
            holder.itemView.findViewById<TextView>(R.id.content_play_count).text =
                holder.itemView.context.getString(R.string.content_play_count, CountFormatter.format(play.collectCount))
            holder.itemView.findViewById<TextView>(R.id.content_play_tags).text =
                play.contentTag?.mapNotNull { it.tag }?.joinToString(" ")
            holder.itemView.setOnClickListener { open(play) }
        }
    }
}
