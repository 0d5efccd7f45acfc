/*
 * Draws a drama cover whose size comes from mSingleBookWidth and CoverLayoutConfig, and can
 * overlay a play mark in its bottom-right corner. initMarkDrawable builds the mark bitmap, rect
 * and paint only when mDrawDramaMark is set. drawDramaMark reuses those objects under the same
 * flag and skips drawing if the bitmap has been recycled.
 */
package com.torbedor.iReader.bookshelf.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import com.chaozh.iReaderFree.R
import com.torbedor.iReader.app.APP
import com.torbedor.iReader.cache.VolleyLoader
import com.torbedor.iReader.tools.BitmapUtil
import com.torbedor.iReader.tools.Util
import com.torbedor.imageloader.util.dip2px

class DramaImageView : BookImageView {

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)
    
    private val markSize = Util.dipToPixel2(APP.getAppContext(), 18)
    private val markMargin = Util.dipToPixel2(APP.getAppContext(), 3)
    
    override fun isBookShelf(): Boolean {
        return false
    }

    override fun initMarkDrawable() {
        if (mDrawDramaMark) {
            mDramaPlay = VolleyLoader.getInstance().get(
                context, R.drawable.drama_play
            )
            // The rect stays at the origin; drawDramaMark moves the canvas instead of the rect to
            // position the mark.
            mDramaPlayRectF = RectF(
                0f, 0f,
                markSize.toFloat(), markSize.toFloat(),
            )
            mDramaPlayPaint = Paint(Paint.FILTER_BITMAP_FLAG or Paint.DITHER_FLAG)
        }
    }

    override fun drawDramaMark(canvas: Canvas) {
        if (!mDrawDramaMark || BitmapUtil.isRecycled(mDramaPlay)) {
            return
        }
        // Saving and restoring keeps the translation from shifting whatever is drawn on the canvas
        // afterwards.
        canvas.save()
        // play mark sits in the bottom-right corner of the cover
        canvas.translate(
            translateX + coverDrawableWidth - markSize - markMargin,
            (mBookPaddingBGTop + coverDrawableHeight - markSize - markMargin).toFloat()
        )
        canvas.drawBitmap(mDramaPlay, null, mDramaPlayRectF, mDramaPlayPaint)
        canvas.restore()
    }

    override fun getTranslateX(): Float {
        return CoverLayoutConfig.translateX
    }

    override fun getTranslateY(): Float {
        return (mBookPaddingBGTop + mBookPaddingBGBottom + 2 * CoverLayoutConfig.verticalMargin).toFloat()
    }

    override fun getCoverDrawableWidth(): Int {
        // The cover is widened by sideMargin on each side of the single book width.
        return mSingleBookWidth + 2 * CoverLayoutConfig.sideMargin
    }

    override fun getCoverDrawableHeight(): Int {
        // Integer math gives a 65:100 width-to-height ratio with the result truncated, for example
        // width 100 and sideMargin 15 give 130, then 13000 / 65 = 200.
        return (mSingleBookWidth + 2 * CoverLayoutConfig.sideMargin) * 100 / 65
    }

    override fun getSelectPadding(): Int {
        return 3.dip2px(APP.getAppContext())
    }
}
