/*
 * Draws one shelf cell straight onto a canvas, with no child views. setItem stores the item and
 * flags and asks for a redraw. onMeasure derives the cover width from the given width, and the
 * height from margins plus cover plus one and a half lines of text. onDraw then paints the cover,
 * name, selection dot and drop badge in that order, so onMeasure must run first: the cover width
 * is 0 until then. The protected size getters and the empty drama-mark hooks let a subclass change
 * the geometry and add a mark.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.torbedor.iReader.bookshelf.item.BookshelfItem;
import com.torbedor.iReader.bookshelf.item.ShelfBookItem;

/**
 * One cell of the shelf: a book's cover (a plain coloured block) with its name under it, or a folder showing the
 * covers of its first books. In edit mode it carries a selection mark; after books were dropped on it, it shows how
 * many for a moment.
 */
public class BookImageView extends View {
    /**
     * Colours that coverColor picks from by name hash; every entry is fully opaque.
     */
    private static final int[] COVER_COLORS = {0xff5b8def, 0xffe0884a, 0xff4caf7d, 0xffb05fcf, 0xffd9534f};

    /**
     * Becomes true the first time a drama item is bound, so initMarkDrawable is not called again
     * for this view.
     */
    protected boolean mDrawDramaMark;
    protected Bitmap mDramaPlay;
    protected RectF mDramaPlayRectF = new RectF();
    protected Paint mDramaPlayPaint = new Paint();
    protected int mBookPaddingBGTop = CoverLayoutConfig.verticalMargin;
    protected int mBookPaddingBGBottom = CoverLayoutConfig.verticalMargin;
    /**
     * Cover width, set in onMeasure as the cell width minus both side margins; zero before the
     * first measure.
     */
    protected int mSingleBookWidth;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ShelfBookItem mItem;
    private boolean mEditMode;
    private boolean mSelected;
    /**
     * Count drawn as "+n" while above zero; set back to 0 600 ms after setPushFolderBookCount.
     */
    private int mPushFolderBookCount;

    public BookImageView(Context context) {
        this(context, null);
    }

    public BookImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BookImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The text size is 12 scaled pixels, so it follows the user's font scale; onMeasure's text
        // height depends on it.
        mPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * Runs on every bind, including recycled views. The content description is the folder's class
     * name or the book's name, and invalidate makes onDraw pick up the new state.
     */
    public void setItem(ShelfBookItem item, boolean editMode, boolean selected) {
        mItem = item;
        mEditMode = editMode;
        mSelected = selected;
        boolean drama = item.book != null && item.book.mType == BookshelfItem.TYPE_DRAMA;
        // The mark drawable is prepared only once per view, the first time a drama item is bound
        // to it.
        if (drama && !mDrawDramaMark) {
            mDrawDramaMark = true;
            initMarkDrawable();
        }
        setContentDescription(item.isFolder() ? item.className : item.book.mName);
        invalidate();
    }

    public ShelfBookItem getItem() {
        return mItem;
    }

    public boolean isBookShelf() {
        return true;
    }

    /**
     * Hooks that do nothing here; onDraw calls drawDramaMark only for non-folder cells, right
     * after painting the cover.
     */
    protected void initMarkDrawable() {
    }

    protected void drawDramaMark(Canvas canvas) {
    }

    protected float getTranslateX() {
        return CoverLayoutConfig.sideMargin;
    }

    /** The height of the cell besides its cover and name. */
    protected float getTranslateY() {
        return mBookPaddingBGTop + mBookPaddingBGBottom;
    }

    protected int getCoverDrawableWidth() {
        return mSingleBookWidth;
    }

    protected int getCoverDrawableHeight() {
        // Keeps a 3:4 width-to-height ratio with integer division; for example, width 268 gives
        // height 357.
        return mSingleBookWidth * 4 / 3;
    }

    protected int getSelectPadding() {
        return CoverLayoutConfig.verticalMargin;
    }

    /** Shows "+count" on this cell for a moment, then runs the callback. */
    public void setPushFolderBookCount(int count, Runnable callback) {
        mPushFolderBookCount = count;
        invalidate();
        // The reset runs on the UI thread 600 ms later. It redraws without the badge and then runs
        // the callback, which may be null.
        postDelayed(() -> {
            mPushFolderBookCount = 0;
            invalidate();
            if (callback != null) {
                callback.run();
            }
        }, 600);
    }

    public int getPushFolderBookCount() {
        return mPushFolderBookCount;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Example: a 300 px cell at density 2 has a sideMargin of 16, giving a cover 268 wide.
        mSingleBookWidth = width - 2 * CoverLayoutConfig.sideMargin;
        // Room for the name line below the cover: one and a half times the font spacing.
        float textHeight = mPaint.getFontSpacing() * 1.5f;
        // The height spec is ignored, so the cell's height follows only its width and the text
        // size.
        setMeasuredDimension(width, (int) (getTranslateY() + getCoverDrawableHeight() + textHeight));
    }

    private int coverColor(ShelfBookItem item) {
        String name = item.isFolder() ? item.className : item.book.mName;
        // The same name always gets the same colour; String.valueOf hashes a null name as the text
        // "null".
        return COVER_COLORS[Math.abs(String.valueOf(name).hashCode()) % COVER_COLORS.length];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until setItem has been called.
        if (mItem == null) {
            return;
        }
        float left = getTranslateX();
        float top = mBookPaddingBGTop;
        float right = left + getCoverDrawableWidth();
        float bottom = top + getCoverDrawableHeight();
        // A folder shows a light background and up to four of its first books in a 2x2 grid. The
        // column is i % 2 and the row is i / 2, so i = 3 lands bottom right; each tile is inset 4
        // px.
        if (mItem.isFolder()) {
            mPaint.setColor(0xffe8e2d6);
            canvas.drawRect(left, top, right, bottom, mPaint);
            float half = (right - left) / 2;
            for (int i = 0; i < Math.min(4, mItem.folderBooks.size()); i++) {
                float x = left + (i % 2) * half;
                float y = top + (i / 2) * (bottom - top) / 2;
                mPaint.setColor(coverColor(mItem.folderBooks.get(i)));
                canvas.drawRect(x + 4, y + 4, x + half - 4, y + (bottom - top) / 2 - 4, mPaint);
            }
        } else {
            mPaint.setColor(coverColor(mItem));
            canvas.drawRect(left, top, right, bottom, mPaint);
            drawDramaMark(canvas);
        }
        mPaint.setColor(Color.DKGRAY);
        // A folder's label carries its book count, e.g. "Novels (5)". The text is cut with an
        // ellipsis to the cover's width.
        String name = mItem.isFolder() ? mItem.className + " (" + mItem.folderBooks.size() + ")" : mItem.book.mName;
        CharSequence shown = TextUtils.ellipsize(String.valueOf(name), new android.text.TextPaint(mPaint), right - left,
                TextUtils.TruncateAt.END);
        // The baseline sits one text size below the bottom margin under the cover.
        canvas.drawText(shown, 0, shown.length(), left, bottom + mBookPaddingBGBottom + mPaint.getTextSize(), mPaint);
        // Only books get the dot, and only in edit mode: radius 8 dp, inset by getSelectPadding
        // from the cover's top-right corner, red when selected and white otherwise.
        if (mEditMode && !mItem.isFolder()) {
            float radius = 8 * getResources().getDisplayMetrics().density;
            float cx = right - getSelectPadding() - radius;
            float cy = top + getSelectPadding() + radius;
            mPaint.setColor(mSelected ? 0xffe8554e : Color.WHITE);
            canvas.drawCircle(cx, cy, radius, mPaint);
        }
        // The badge is drawn last, so it sits over the cover at its top left.
        if (mPushFolderBookCount > 0) {
            mPaint.setColor(0xffe8554e);
            canvas.drawText("+" + mPushFolderBookCount, left + 4, top + mPaint.getTextSize() + 4, mPaint);
        }
    }
}
