/*
 * Reports when items of a RecyclerView, and items of nested lists with id billboard_rv inside
 * them, cross a visibility threshold, each change reported once. onResume hooks scroll and
 * global-layout listeners that run checkVisibility; onPause sets mPause so checks stop, unhooks
 * them and clears both sets. Outer items are tracked by adapter position, nested items by an
 * "outer--inner" key. An item holding a nested list is not reported itself; its nested list is
 * checked instead.
 */
package com.torbedor.app.contentstore.utils

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.torbedor.app.contentstore.R
import com.torbedor.utils.LOG

/**
 * mPercent is the fraction of a child's area that must be visible before it counts as shown.
 */
class ReportAssist(
    private val recyclerView: RecyclerView,
    private val reportListener: ReportListener,
    private val title: String = "曝光埋点",
    //可见百分比
    private val mPercent: Float = 0.5f
) {

    /**
     * Starts as null, so checkVisibility runs even before the first onResume or onPause; only true
     * stops it.
     */
    private var mPause: Boolean? = null
    private var mResume: Boolean? = null


    private val mVisibleRect = Rect()
    /**
     * Adapter positions of outer items already reported visible; add and remove results decide
     * whether a report is sent.
     */
    private val mVisibleAdapterIndexList = mutableSetOf<Int>()
    /**
     * Keys like "3--7" (outer position 3, nested position 7) for nested items already reported
     * visible.
     */
    private val mVisibleLevelAdapterIndexList = mutableSetOf<String>()

    /**
     * levelAdapterIndex is -1 for outer items; for nested items adapterIndex is the outer position
     * and levelAdapterIndex the nested one.
     */
    interface ReportListener {
        fun onReport(view: View, adapterIndex: Int, levelAdapterIndex: Int, isVisible: Boolean)
    }


    /**
     * 二级滑动列表展示
     * @param view
     * @param adapterIndex
     */
    private fun onItemLevelVisibilityStatusChange(view: RecyclerView, adapterIndex: Int) {
        LOG.E(TAG, "onItemLevelVisibilityStatusChange")
        // Checks the nested list right away, before any listener is added, so items already on
        // screen are reported.
        checkVisibility(view, true, adapterIndex)
        // The listeners are added once for each nested list (its tag marks it), and the scroll
        // listener is removed when the nested list leaves the window.
        if (view.getTag(R.id.billboard_rv) != null) return
        val scrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                checkVisibility(view, true, adapterIndex)
            }
        }
        view.addOnScrollListener(scrollListener)
        view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {}

            override fun onViewDetachedFromWindow(v: View) {
                //脱离窗口时移除二级列表的滑动监听
                view.removeOnScrollListener(scrollListener)
                view.removeOnAttachStateChangeListener(this)
                view.setTag(R.id.billboard_rv, null)
            }
        })
        view.setTag(R.id.billboard_rv, scrollListener)
        // Nudges the nested list one pixel horizontally, which can fire the scroll listener just
        // added.
        view.scrollBy(1, 0)

    }


    /**
     * 多级滑动列表展示
     * @param view
     */
    private fun onItemVisibilityStatusChange(view: RecyclerView) {
        // Checks immediately so items already on screen are reported without waiting for a scroll.
        checkVisibility(view, false, -1)

        view.addOnScrollListener(mScrollListener)
        val viewTreeObserver: ViewTreeObserver? = view.viewTreeObserver
        viewTreeObserver?.addOnGlobalLayoutListener(mLayoutListener)


    }

    /**
     * 解除监听
     * @param view
     */
    private fun removeItemVisibilityStatusChange(view: RecyclerView) {
        val viewTreeObserver: ViewTreeObserver? = view.viewTreeObserver
        viewTreeObserver?.removeOnGlobalLayoutListener(mLayoutListener)
        // Clearing the sets sends no false reports, so items still on screen are reported visible
        // again after the next onResume.
        mVisibleAdapterIndexList.clear()
        mVisibleLevelAdapterIndexList.clear()
        view.removeOnScrollListener(mScrollListener)
    }


    /**
     * Visible area over full area; detached, hidden or fully clipped views give 0. A zero-sized
     * view gives 0/0, NaN, which fails the greater-than test in checkVisibility.
     */
    private fun visiblePercent(currentView: View, rect: Rect): Float {
        val isVisible: Boolean = currentView.getLocalVisibleRect(rect)
        if (ViewCompat.isAttachedToWindow(currentView) && currentView.visibility == View.VISIBLE && isVisible) {
            val rectWidth: Int = rect.width()
            val rectHeight: Int = rect.height()
            val currentViewSize = currentView.width * currentView.height
            val visibleSize = rectWidth * rectHeight
            return visibleSize.toFloat() / currentViewSize.toFloat()
        }
        return 0f
    }

    /**
     * Walks the attached children; inner is true for a nested list, with innerIndex its outer
     * position, and false with -1 for the outer list.
     */
    fun checkVisibility(recyclerView: RecyclerView, inner: Boolean, innerIndex: Int) {
        if (mPause == true) return
        val childCount: Int = recyclerView.childCount
        for (i in 0 until childCount) {
            val view: View = recyclerView.getChildAt(i)
            val childLayoutPosition: Int = recyclerView.getChildAdapterPosition(view)
            if (childLayoutPosition == RecyclerView.NO_POSITION) continue
            val localVisibleRect: Boolean = view.getLocalVisibleRect(mVisibleRect)
            val visibleHeight: Int = mVisibleRect.height()
            val visibleWidth: Int = mVisibleRect.width()
            val visibleSize: Int = visibleHeight * visibleWidth
            val allSize = view.height * view.width
            val percent = visiblePercent(view, mVisibleRect)

            // With mPercent 0.5, a 200x100 child showing 200x60 gives 12000 of 20000, 0.6, and
            // counts; a child showing exactly half fails the strict percent test.
            if (percent > mPercent && localVisibleRect && visibleSize >= allSize * mPercent) { //如果child可见比例超过mPercent

                if (inner) {
                    val key = innerIndex.toString() + "--" + childLayoutPosition
                    if (mVisibleLevelAdapterIndexList.add(key)) reportListener.onReport(
                        view,
                        innerIndex,
                        childLayoutPosition,
                        true
                    )

                } else {
                    // A child holding a nested list gets its nested items checked instead of being
                    // reported itself.
                    val tempRecyclerView =
                        view.findViewById<View>(R.id.billboard_rv) as? RecyclerView
                    if (tempRecyclerView != null && innerIndex != 1) {
                        //如果出现二级滑动
                        onItemLevelVisibilityStatusChange(tempRecyclerView, childLayoutPosition)
                        //递归
                    } else {
                        if (mVisibleAdapterIndexList.add(childLayoutPosition)) {
                            //到达曝光条件
                            reportListener.onReport(view, childLayoutPosition, -1, true)
                        }
                    }

                }

            } else if (inner) {
                val key = innerIndex.toString() + "--" + childLayoutPosition
                // Removed from the set, so "not visible" is reported once and the item can be
                // reported visible again when it comes back.
                if (mVisibleLevelAdapterIndexList.remove(key)) {
                    //如果小于二级滑动的距离且列表中包含，则取消二级滑动曝光
                    reportListener.onReport(view, innerIndex, childLayoutPosition, false)
                }
            } else {
                // Nested lists are checked on the way out too, so their items that left the screen
                // get false reports.
                val tempRecyclerView =
                    view.findViewById<View>(R.id.billboard_rv) as? RecyclerView
                if (tempRecyclerView != null && innerIndex != 1) {
                    onItemLevelVisibilityStatusChange(tempRecyclerView, childLayoutPosition)
                }
                if (mVisibleAdapterIndexList.remove(childLayoutPosition)) {
                    //已曝光但不再满足曝光条件
                    reportListener.onReport(view, childLayoutPosition, -1, false)
                }

            }


        }
    }


    /**
     * mPause is set before the listeners are removed, so any check that still runs returns at
     * once.
     */
    fun onPause() {
        LOG.E(TAG, "onPause : title：$title")
        mResume = false
        mPause = true
        removeItemVisibilityStatusChange(recyclerView)
    }

    fun onResume() {
        LOG.E(TAG, "onResume : title：$title")
        mResume = true
        mPause = false
        onItemVisibilityStatusChange(recyclerView)
    }


    /**
     * 滑动监听
     */
    private val mScrollListener = object : RecyclerView.OnScrollListener() {
        // Any scroll of the outer list rechecks all its children, which also reaches the nested
        // lists.
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            checkVisibility(recyclerView, false, -1)
        }
    }
    private val mLayoutListener: ViewTreeObserver.OnGlobalLayoutListener =
        ViewTreeObserver.OnGlobalLayoutListener {
            checkVisibility(recyclerView, false, -1)
        }


    companion object {
        const val TAG = "ReportAssist"

    }

}
