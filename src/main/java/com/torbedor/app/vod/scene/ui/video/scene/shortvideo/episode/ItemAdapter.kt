/*
 * Renders a flat list of EpisodeGridModel cells and highlights the one whose order equals the
 * shared CurrentEpisodeInfo.currentPlayOrder, with a looping Lottie icon and a different text
 * color. Data comes in through setData, which replaces the list, or addData, which appends to it,
 * and each call redraws every row. Taps are debounced and then forwarded to the
 * EpisodeChooseListener set by setIChoose. Because the highlight is read from the shared info
 * object on every bind, a caller changes it by updating currentPlayOrder and then calling
 * setSelected or a notify method.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.episode

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieDrawable
import com.torbedor.analytics.SensorsDataAutoTrackHelper
import com.torbedor.app.vod.scene.R

class ItemAdapter(val currentEpisodeInfo: CurrentEpisodeInfo?) :
    RecyclerView.Adapter<ChooseHolder>() {
    private var mIsHor = false
    /**
     * Null until setData receives a non-empty list; a null list counts as zero items.
     */
    var mChooses: MutableList<EpisodeGridModel>? = null
    /**
     * Set by each onCreateViewHolder call, so it is only readable after the first row has been
     * created.
     */
    lateinit var mContext: Context
    private var mIChoose: EpisodeChooseListener? = null
    private var mSelectedId = 0
    private var lastClickTime: Long = -1

    @SuppressLint("NotifyDataSetChanged")
    fun addData(list: List<EpisodeGridModel>?) {
        if (list == null) return
        // When setData has not yet created mChooses, the items are not stored and the call only
        // triggers a redraw.
        mChooses?.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return mChooses?.size ?: 0
    }

    fun setData(mList: List<EpisodeGridModel>?) {
        // A null or empty list is ignored, so the rows already shown stay in place. Otherwise the
        // list is copied, so later changes to the caller's list do not reach the adapter.
        if ((mList?.size ?: 0) <= 0) return
        mChooses = mList?.toMutableList()
        notifyDataSetChanged()
    }

    fun setIChoose(mIChoose: EpisodeChooseListener?) {
        this.mIChoose = mIChoose
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setSelected(id: Int) {
        // The highlight is not decided by this id: onBindViewHolder compares orders with
        // currentEpisodeInfo.currentPlayOrder. This call's effect on the screen is the full rebind
        // that follows.
        mSelectedId = id
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int,
    ): ChooseHolder {
        mContext = parent.context
        return ChooseHolder(
            LayoutInflater.from(mContext).inflate(
                R.layout.item_choose_episode,
                parent, false
            )
        )
    }

    override fun onBindViewHolder(holder: ChooseHolder, position: Int) {
        val episode = mChooses?.get(position)
        holder.orderText.text = (episode?.order).toString()
        // Both branches set selection, icon visibility and color, because recycled holders keep
        // the state of the row they last showed.
        if (episode?.order == currentEpisodeInfo?.currentPlayOrder) {
            holder.itemView.isSelected = true
            holder.playIcon.visibility = View.VISIBLE
            holder.playIcon.setAnimation(R.raw.lottie_playing)
            holder.playIcon.repeatCount = LottieDrawable.INFINITE
            holder.playIcon.playAnimation()
            holder.orderText.setTextColor(Color.parseColor("#FC422C"))
        } else {
            holder.itemView.isSelected = false
            holder.playIcon.visibility = View.GONE
            holder.orderText.setTextColor(Color.parseColor("#222222"))
        }
        holder.itemView.setOnClickListener {
            val curClickTime = System.currentTimeMillis()
            // 防止快速重复点击
            if (curClickTime - lastClickTime in 1..399) {
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
                return@setOnClickListener
            }
            lastClickTime = System.currentTimeMillis()
            // The only thing checked here is whether a model exists at this position.
            episode?.order?.let { order ->
                mIChoose?.onClick(episode.playId, order)
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
    }

    override fun onBindViewHolder(holder: ChooseHolder, position: Int, payloads: MutableList<Any>) {
        // The default implementation ignores payloads and does a full bind, so "order_change"
        // notifications from ItemFragment redraw the whole cell.
        super.onBindViewHolder(holder, position, payloads)

    }
}
