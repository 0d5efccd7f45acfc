/*
 * Draws a book cover as a custom view: a background drawable, a centered placeholder bitmap, the
 * cover bitmap scaled into a book rectangle, a radial gradient overlay, a rank badge at the top
 * right, a text tag or voice icon at the bottom left, and optional edge strips. onMeasure derives
 * the height from the width, onLayout recomputes every drawing rectangle through initRect, and
 * onDraw paints the layers in a fixed back-to-front order using those rectangles. Two flag sets
 * are kept: the mNeed* flags inset the book rectangle to leave room for the background's shadow,
 * while the need* flags set by setShadow choose which strips are drawn; both feed initRect and
 * some feed onMeasure. Setting a cover can cross-fade from the placeholder through CoverAnimation,
 * which drives the shared fade value mT and the alphas of two paints.
 */
package com.torbedor.iReader.batch.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.kangaroo.shengdu.R;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;

public class BookCoverView extends CoverView
{
    /**
     * Length in milliseconds of the placeholder-to-cover cross-fade started by
     * startCoverAnimation.
     */
    private static final int   ANIM_DURATION = 500;

    /**
     * Values for mType, set through bindType; TYPE_TING and TYPE_AUDIO show the voice icon instead
     * of the text tag, and TYPE_AUDIO also makes onMeasure derive a square height unless the view
     * is a single book.
     */
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_TING = 2;
    public static final int TYPE_AUDIO = 1;
    private int mType = TYPE_NORMAL;

    /**
     * Static sizes are converted once, when the class loads, through the application context
     * rather than each view's own context.
     */
    private static           int                       sRightShadowWidth    = Util.dipToPixel(PluginRely.getAppContext(), 1.3f);
    private static           int                       sBottomLineHeight    = Util.dipToPixel(PluginRely.getAppContext(), 0.2f);

    /**
     * needBookCover gates the gradient overlay and the placeholder during a fade; needVoice gates
     * the voice icon. The need* flags below come from setShadow and pick the drawn strips;
     * needRightShadow also takes sRightShadowWidth off the book rectangle's right side.
     */
    private                  boolean                   needBookCover        = true;
    private                  boolean                   needVoice            = true;
    private                  boolean                   needLeftShadow;
    private                  boolean                   needRightShadow;
    private                  boolean                   needBottomShadow;
    private                  boolean                   needBottomLine;
    private static           int                       sTagPaddingTB        = Util.dipToPixel(PluginRely.getAppContext(), 1);
    private static           int                       sTagPaddingLR        = Util.dipToPixel(PluginRely.getAppContext(), 3);
    private static           int                       sTagMarginBottom     = Util.dipToPixel(PluginRely.getAppContext(), 4);
    private static           int                       sVoiceDrawableWH     = Util.dipToPixel(PluginRely.getAppContext(), 20);
    /**
     * Insets of the book rectangle from the view bounds, each applied only when a background
     * drawable exists and the matching mNeed* flag is set.
     */
    private static           int                       sBookShadowR         = PluginRely.getAppContext().getResources().getDimensionPixelSize(R.dimen.item_book_shadow_r);
    private static           int                       sBookShadowL         = PluginRely.getAppContext().getResources().getDimensionPixelSize(R.dimen.item_book_shadow_lr);
    private static           int                       sBookShadowTop       = PluginRely.getAppContext().getResources().getDimensionPixelSize(R.dimen.item_book_shadow_top);
    private static           int                       sBookShadowBottom    = PluginRely.getAppContext().getResources().getDimensionPixelSize(R.dimen.item_book_shadow_bottom);
    private                  Bitmap                    mBpCover;                                                           // 封面
    protected                Bitmap                    mBpDefault;                                                         // 默认封面
    private                  Bitmap                    mBpLeftShadow;                                                      // 左侧阴影图片
    private                  Rect                      mRcBounds;                                                          // 封面背景框
    /**
     * Set by setNeedShadow, needRightShadow and changeNeedRightShadow and read in initRect; the
     * right one is also read by onMeasure and starts out on.
     */
    private                  boolean                   mNeedLeftShadow;
    private                  boolean                   mNeedTopShadow;
    private                  boolean                   mNeedRightShadow = true;
    private                  boolean                   mNeedBottomShadow;
    private                  Rect                      mRcBookSrc;                                                         // 原书籍图片框
    private                  RectF                     mRcBook;                                                            // 书籍图片框
    private                  RectF                     mRcBottomShadow;                                                      // 书籍底部阴影框
    private                  RectF                     mRcLogo;                                                            // 默认封面框
    private                  Paint                     mPaintCover;
    private                  Paint                     mPaintDefault;
    /**
     * Fade progress from 0 (placeholder only) to 1 (cover only), written only by updatePaint and
     * read by drawDefault.
     */
    private                  float                     mT;
    private                  Resources                 mResources;
    private                  Paint                     mPaintBottomLine;
    private                  Paint                     mPaintRightShadow;
    private                  Drawable                  mDrawableVoice;
    protected                Drawable                  mDrawableBg;
    private                  RectF                     mRcRightShadow;                                                            // 书籍右侧阴影框
    private                  RectF                     mRcLeftShadow;                                                            // 书籍左侧阴影框
    private                  RectF                     mRcBottomLine;                                                            // 书籍底部框
    private                  Paint                     mPaintShaderCover;
    private                  Drawable                  mDrawableTag;
    private                  Drawable                  mDrawableRank;
    private                  Paint                     mPaintTag;
    private                  Rect                      mRcTag;
    private                  Rect                      mRcRank;
    private                  String                    mStrTag;

    private                  int                       mTagBaseline;
    private                  int                       mTagStartX;
    /**
     * Rank badge size and its margin from the book's right edge, read once in init.
     */
    private													   int                       mRankWidth;
    private                  int                       mRankHeight;
    private                  int                       mRankRightMargin;

    /**
     * When set, drawCover crops a vertically centered square from the cover bitmap before scaling
     * it into the book rectangle, instead of stretching the whole bitmap.
     */
    private									 boolean 									isClipCenter = false;

    /**
     * Radial gradient geometry computed by initRect; radius stays 0 until the first layout, which
     * keeps drawCoverShadow from drawing before then.
     */
    float radius;
    float centerX;
    float centerY;
    /**
     * Built lazily in drawCoverShadow and set back to null by every initRect so it follows the new
     * geometry.
     */
    private RadialGradient mCoverGradient;
    int centerColor;
    int edgeColor;

    /**
     * Read in onMeasure to choose the single-book aspect ratio.
     */
    private boolean mIsSingleBook = false;



    public BookCoverView(Context context)
    {
        this(context, null);
    }

    public BookCoverView(Context context, @Nullable AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    /**
     * The other constructors delegate here, so init runs once per instance.
     */
    public BookCoverView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Creates the paints, loads the placeholder, left-shadow, background and voice drawables, and
     * allocates every rectangle once so the draw methods reuse them. The placeholder and
     * left-shadow resources are cast to BitmapDrawable, so they must be bitmap resources.
     */
    private void init()
    {
        mResources = getResources();
        mPaintCover = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintDefault = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintShaderCover = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintRightShadow = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintBottomLine = new Paint(Paint.ANTI_ALIAS_FLAG);

        mPaintTag = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintTag.setTextSize(Util.dipToPixel(getContext(), 10));
        mPaintTag.setColor(mResources.getColor(R.color.item_book_tv_tag_operation_color));
        // Tag box: rounded rectangle with a zero-width transparent stroke and a fixed solid fill
        // color.
        mDrawableTag = getShapeRoundBg(0, mResources.getColor(com.alimm.tanx.ui.R.color.transparent), mResources
                .getDimensionPixelSize(R.dimen.round_corner_radius_2), Color.parseColor("#CCE8554D"));


        BitmapDrawable bd = (BitmapDrawable) getResources().getDrawable(R.drawable.cover_default);
        if (bd != null)
        {
            mBpDefault = bd.getBitmap();
        }

        bd = (BitmapDrawable) getResources().getDrawable(R.drawable.book_left_shadow);
        if (bd != null) 
        {
		mBpLeftShadow = bd.getBitmap();
        }
        mDrawableBg = getResources().getDrawable(R.drawable.base_shadow_bg);
        mDrawableVoice = getResources().getDrawable(R.drawable.cover_voice);

        mPaintBottomLine.setColor(mResources.getColor(R.color.color_book_bottom_line));

        mPaintRightShadow.setColor(mResources.getColor(R.color.color_book_bottom_shadow));
        mRcBounds = new Rect();
        mRcBook = new RectF();
        mRcLogo = new RectF();
        mRcRightShadow = new RectF();
        //能否要左侧有阴影  否则默认书籍左侧不显示阴影
        mRcLeftShadow = new RectF();
        mRcBottomShadow = new RectF();
        mRcBottomLine = new RectF();
        mRcTag = new Rect();
        mRcRank = new Rect();
        mRcBookSrc = new Rect();

        centerColor = mResources.getColor(R.color.item_book_cover_gradient_start_color);
        edgeColor = mResources.getColor(R.color.item_book_cover_gradient_end_color);

        mRankWidth = getResources().getDimensionPixelSize(R.dimen.item_book_horizontal_iv_rank_width);
        mRankHeight = getResources().getDimensionPixelSize(R.dimen.item_book_horizontal_iv_rank_height);
        mRankRightMargin = getResources().getDimensionPixelSize(R.dimen.item_book_horizontal_iv_rank_right_margin);

    }

    /**
     * 计算各绘制区域
     */
    private void initRect(int width, int height)
    {
        mRcBounds.set(0, 0, width, height);

        // With a background drawable, each side is inset by its shadow size when the matching
        // mNeed* flag is set; without one the book fills the whole view.
        if (mDrawableBg != null)
        {
            mRcBook.set(mRcBounds.left + (mNeedLeftShadow ? sBookShadowL : 0), mRcBounds.top + (mNeedTopShadow ? sBookShadowTop : 0), mRcBounds.right - (mNeedRightShadow ? sBookShadowR : 0), mRcBounds.bottom - (mNeedBottomShadow ? sBookShadowBottom : 0));
        } else
        {
            mRcBook.set(mRcBounds);
        }

        // Reserve the spine strip width on the right; the strip set below then occupies the last
        // sRightShadowWidth pixels of this already narrowed rectangle.
        if (needRightShadow)
        {
            mRcBook.right -= sRightShadowWidth;
        }

        if (needBottomShadow)
        {
            // The band's top is the bottom coordinate scaled by 16/19: with mRcBook.bottom at 380
            // the band spans y 320 to 380.
            mRcBottomShadow.set(mRcBook.left, mRcBook.bottom * 16 / 19, mRcBook.right, mRcBook.bottom);
        }

        if (needLeftShadow)
        {
            // Left shadow covers the leftmost tenth of the book width, e.g. 20 px for a 200 px
            // wide book.
            mRcLeftShadow.set(mRcBook.left, mRcBook.top, mRcBook.left + mRcBook.width()/10 , mRcBook.bottom);
        }

        if(needRightShadow){
            mRcRightShadow.set(mRcBook.right - sRightShadowWidth, mRcBook.top, mRcBook.right, mRcBook.bottom);
        }

        if(needBottomLine)
        {
            mRcBottomLine.set(mRcBook.left,mRcBook.bottom - sBottomLineHeight , mRcBook.right, mRcBook.bottom);

        }

        // Placeholder box is centered at 15/23 of the book width and 20/31 of its height: a 230 by
        // 310 book gives a 150 by 200 box.
        int w = (int) (mRcBook.width() * 15f / 23f);
        int h = (int) (mRcBook.height() * 20f / 31f);
        mRcLogo.set(
            mRcBook.centerX() - w / 2,
            mRcBook.centerY() - h / 2,
            mRcBook.centerX() + w / 2,
            mRcBook.centerY() + h / 2
        );


        // Gradient center sits at 30% and 27.5% of the book width (both taken from the width), in
        // view coordinates; the radius reaches the point (width, height). For a 200 by 260 book:
        // center (60, 55), radius sqrt(140 squared + 205 squared), about 248.
        centerX = mRcBook.width()*0.3f;
        centerY = mRcBook.width()*0.275f;
        radius = (float) Math.sqrt((mRcBook.width()-centerX)*(mRcBook.width()-centerX) + (mRcBook.height()-centerY)*(mRcBook.height()-centerY));
        // Drop the cached shader so drawCoverShadow rebuilds it for the new geometry.
        mCoverGradient = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The width always comes from the spec; the height is derived from it whenever the height
        // mode is not EXACTLY or the type is TYPE_AUDIO, otherwise the exact height is kept.
        int modeW = MeasureSpec.getMode(widthMeasureSpec);
        int modeH = MeasureSpec.getMode(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (modeH != MeasureSpec.EXACTLY || mType == TYPE_AUDIO)
        {
            //判断单本
            if(mIsSingleBook){
                // Integer math, evaluated left to right: width 300 gives 300 * 1240 / 970 = 383.
                height = width * 1240 / 970;
            }else {
                if(needBottomShadow) {
                    // Width 300 with the right inset: 300 * 4 / 5 = 240, then 240 * 1240 / 920 =
                    // 323; without the right inset the divisor is 860.
                    height = width * 4/5 * 1240 / (mNeedRightShadow?920:860);
                }else {
                    // Width 300 gives 300 * 1240 / 920 = 404 with the right inset, or 300 * 1240 /
                    // 860 = 432 without.
                    height = width * 1240 / (mNeedRightShadow?920:860);
                }

                // Audio type replaces the ratio with a square, but only in the non-single-book
                // branch.
                if(mType == TYPE_AUDIO){
                    height = width;
                }
            }
        }

        setMeasuredDimension(width, height);
    }

    /**
     * Switches all four background insets together; since requestLayout does nothing in this
     * class, the new insets reach mRcBook only when onLayout next runs.
     */
    public void setNeedShadow(boolean needShadow){
        mNeedLeftShadow = needShadow;
        mNeedRightShadow = needShadow;
        mNeedTopShadow = needShadow;
        mNeedBottomShadow = needShadow;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        // Every layout recomputes all rectangles from the final size, so flag or background
        // changes that move rectangles show only after it.
        super.onLayout(changed, left, top, right, bottom);
        initRect(getWidth(), getHeight());
    }

	/**
	 * Writes the same field as needRightShadow without the layout call; the change reaches the
	 * rectangles and the measured height at the next measure and layout.
	 */
	public void changeNeedRightShadow(boolean need) {
        mNeedRightShadow = need;
    }

	/**
	 * 只有右侧
	 * @param need
     */
    public void needRightShadow(boolean need) {
        // The requestLayout call below lands in this class's empty override.
        mNeedRightShadow =need;
        requestLayout();
    }

    /**
     * 空实现，不发起布局请求
     */
    @Override
    public void requestLayout()
    {

    }

    /**
     * Applies fade progress f in [0, 1]: the placeholder's alpha falls as the cover's rises, e.g.
     * f = 0.4 gives 153 and 102. Called each animation frame, with 1 on cancel or direct set, and
     * with 0 on reset.
     */
    private void updatePaint(float f)
    {
        mT = f;
        mPaintDefault.setAlpha((int) (255 * (1 - f)));
        mPaintCover.setAlpha((int) (255 * f));
        invalidate();
    }

    @Override
    public void setBackground(Drawable drawable)
    {
        // The drawable is kept only for drawBg and the inset choice in initRect instead of going
        // to the base View; a null background lets the book fill the view after the next layout.
        mDrawableBg = drawable;
        invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bm)
    {
        setImageBitmap(bm, false);
    }

    @Override
    public void setImageBitmap(Bitmap bm, boolean withAnim)
    {
        mBpCover = bm;
        // With animation the cover fades in over the placeholder across ANIM_DURATION; without it
        // the cover shows at full opacity at once. onImageBitmapChanged runs in both cases after
        // the fade is set up.
        if (withAnim)
        {
            startCoverAnimation();
        } else
        {
            updatePaint(1);
            invalidate();
        }
        onImageBitmapChanged(bm);
    }

    @Override
    public void setImageDefault(Bitmap bm)
    {
        mBpDefault = bm;
        invalidate();
    }

    /**
     * Hook for subclasses, called at the end of setImageBitmap; empty here.
     */
    public void onImageBitmapChanged(Bitmap bm)
    {

    }

    public Bitmap getCover()
    {
        return mBpCover;
    }

    /**
     * 封面动画是否正在运行
     */
    private              boolean       animIsRunning;

    @Override
    protected void onDraw(Canvas canvas)
    {
        // Layer order matters: background, placeholder, cover with its left shadow, gradient
        // overlay, then badges and edge strips, so the overlay shades the cover but not the rank
        // badge, tag or strips.
        drawBg(canvas);
        drawDefault(canvas);
        drawCover(canvas);
        drawCoverShadow(canvas);
        drawRank(canvas);
        drawTagIcon(canvas);
        drawBottomShadow(canvas);
        drawRightShadow(canvas);
        drawBottomLine(canvas);
    }

    private void drawBg(Canvas canvas)
    {
        Drawable drawable = mDrawableBg;
        if (drawable != null)
        {
            drawable.setBounds(mRcBounds);
            drawable.draw(canvas);
        }
    }

    private void drawCover(Canvas canvas)
    {
        Bitmap bp = mBpCover;
        if (bp != null) {
            // Crop a square as wide as the bitmap from its vertical middle: a 300 by 400 bitmap
            // uses source rows 50 to 350. The square is then stretched into mRcBook.
            if(isClipCenter){
                int height = bp.getHeight();
                int width = bp.getWidth();
                int h = width/getMeasuredWidth();
                mRcBookSrc.set(0, height/2-width/2, width, height/2+width/2);
                canvas.drawBitmap(mBpCover, mRcBookSrc, mRcBook, mPaintCover); // 书籍
            }else{
                canvas.drawBitmap(mBpCover, null, mRcBook, mPaintCover);
            }
            // The left shadow is drawn only over an actual cover, never over the placeholder
            // alone.
            drawLeftShadow(canvas);
        }
    }

    /**
     * 右侧书脊
     * @param canvas
     */
    private void drawRightShadow(Canvas canvas) {
        if(needRightShadow){
            // Solid strip inside mRcBook along its right edge, drawn near the end so it stays
            // above the overlay and badges.
            canvas.drawRect(mRcRightShadow, mPaintRightShadow);
        }
    }

    private void drawLeftShadow(Canvas canvas){
        if(needLeftShadow && mBpLeftShadow != null){
            // Drawn with no paint, so the press tint and fade alpha do not apply to it.
            canvas.drawBitmap(mBpLeftShadow,null , mRcLeftShadow , null);
        }
    }

    private void drawBottomLine(Canvas canvas){
        if(needBottomLine){
            canvas.drawRect(mRcBottomLine,mPaintBottomLine);
        }
    }

    private void drawBottomShadow(Canvas canvas){

    }

    private void drawDefault(Canvas canvas) {
        // The placeholder shows when there is no cover, or during a fade (mT below 1) while
        // needBookCover is set; with needBookCover off an incoming cover fades in without the
        // placeholder under it.
        if (mBpCover == null || (mBpDefault != null && mT != 1.0f && needBookCover)) {
            if (mBpCover == null) {
                // No cover means no fade, so the placeholder is forced to full opacity; this alpha
                // stays on the paint until updatePaint next runs.
                mPaintDefault.setAlpha(255);
            }
            if (mBpDefault != null) {
                canvas.drawBitmap(mBpDefault, null, mRcLogo, mPaintDefault);  // logo
            }
        }
    }

    private void drawTagIcon(Canvas canvas)
    {
        // TING and AUDIO types show the fixed-size voice icon at the bottom left when needVoice is
        // set; with needVoice off they fall through to the text tag like other types.
        if ((mType == TYPE_TING || mType == TYPE_AUDIO) && needVoice)
        {
            Drawable drawable = mDrawableVoice;
            drawable.setBounds((int) (mRcBook.left + sTagMarginBottom), (int) (mRcBook.bottom - sTagMarginBottom - sVoiceDrawableWH), (int) (mRcBook.left + sTagMarginBottom + sVoiceDrawableWH), (int) (mRcBook
                    .bottom - sTagMarginBottom));
            drawable.draw(canvas);
        } else
        {
            if (TextUtils.isEmpty(mStrTag))
            {
                return;
            }
            // The tag box's height is the line height plus top and bottom padding.
            int tagHeight = sTagPaddingTB * 2 + (int) (mPaintTag.getFontMetrics().descent - mPaintTag.getFontMetrics().ascent);
            int tagWidth = sTagPaddingLR * 2 + (int) mPaintTag.measureText(mStrTag);
            mRcTag.set((int) (mRcBook.left + sTagMarginBottom), (int) (mRcBook.bottom - sTagMarginBottom - tagHeight), (int) (mRcBook.left + sTagMarginBottom + tagWidth), (int) (mRcBook.bottom - sTagMarginBottom));
            // Baseline centers the text vertically by subtracting the midpoint of the font's top
            // and bottom from the box center.
            mTagBaseline = (int) (mRcTag.centerY() - (mPaintTag.getFontMetrics().top + mPaintTag.getFontMetrics().bottom) / 2);
            mTagStartX = mRcTag.centerX() - (int) mPaintTag.measureText(mStrTag) / 2;
            Drawable drawable = mDrawableTag;
            drawable.setBounds(mRcTag);
            drawable.draw(canvas);
            canvas.drawText(mStrTag, mTagStartX, mTagBaseline, mPaintTag);
        }
    }

    /**
     * 重绘封面阴影，提高下封面质量
     * @param canvas
     */
    private void drawCoverShadow(Canvas canvas) {
        // Skipped until the first layout gives a positive radius, or when needBookCover is off.
        // The gradient fills the whole book rectangle over the cover and placeholder.
        if(!needBookCover || radius <= 0) return;
        // The gradient is built on the first qualifying draw after each layout and reused until the next.
        if (mCoverGradient == null) {
            mCoverGradient = new RadialGradient(centerX, centerY, radius, centerColor, edgeColor, Shader.TileMode.CLAMP);
            mPaintShaderCover.setShader(mCoverGradient);
        }
        canvas.drawRect(mRcBook,mPaintShaderCover);
    }

    private void drawRank(Canvas canvas)
    {
        if (mDrawableRank != null)
        {
            // Badge hangs from the book's top edge, its right side mRankRightMargin in from the
            // book's right edge.
            mRcRank.set((int) (mRcBook.right - mRankRightMargin - mRankWidth), (int) mRcBook.top, (int) (mRcBook.right - mRankRightMargin), (int) (mRcBook.top + mRankHeight));
            mDrawableRank.setBounds(mRcRank);
            mDrawableRank.draw(canvas);
        }
    }

    /**
     * Builds a new rounded rectangle on each call; within this class only init uses it, for the
     * tag box.
     */
    public Drawable getShapeRoundBg(int strokeWidth, int strokeColor, float radius, int solidColor)
    {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadius(radius);
        shape.setColor(solidColor);
        shape.setStroke(strokeWidth, strokeColor);
        return shape;
    }

    public void setShadow(boolean withLeftShadow, boolean withRightShadow, boolean withBottomShadow, boolean withBottomLine, boolean bookCover)
    {
        // Only invalidates: draw-time checks apply on the next draw, but rectangles shaped by
        // these flags (spine width, strip bounds) change only after the next layout, and
        // needBottomShadow also changes the measured height.
        needLeftShadow = withLeftShadow;
        needRightShadow = withRightShadow;
        needBottomShadow = withBottomShadow;
        needBottomLine = withBottomLine;
        needBookCover = bookCover;
        invalidate();
    }

    public void setShadow(boolean withLeftShadow, boolean withRightShadow, boolean withBottomShadow, boolean withBottomLine)
    {
        // Keeps needBookCover on.
        setShadow(withLeftShadow, withRightShadow, withBottomShadow, withBottomLine, true);
    }

    public void setNeedVoice(boolean needVoice)
    {
        this.needVoice = needVoice;
        invalidate();
    }

    @Override
    public void setPressed(boolean pressed)
    {
        super.setPressed(pressed);
        // While pressed, SRC_ATOP tints the opaque pixels of the cover and placeholder with the
        // pressed color; other layers stay as they are. Releasing removes both filters.
        if (pressed)
        {
            mPaintCover.setColorFilter(new PorterDuffColorFilter(mResources.getColor(R.color.item_pressed_color), PorterDuff.Mode.SRC_ATOP));
            mPaintDefault.setColorFilter(new PorterDuffColorFilter(mResources.getColor(R.color.item_pressed_color), PorterDuff.Mode.SRC_ATOP));

        } else
        {
            mPaintCover.setColorFilter(null);
            mPaintDefault.setColorFilter(null);
        }
        invalidate();
    }

    public void bindTag(boolean needTag, String tag)
    {
        // An unwanted or empty tag is stored as null, which drawTagIcon skips.
        if (needTag && !TextUtils.isEmpty(tag))
        {
            mStrTag = tag;
        } else
        {
            mStrTag = null;
        }
        invalidate();
    }

    public void bindType(int type)
    {
        mType = type;
        // forceLayout only flags the view for remeasure and relayout; it schedules no pass, so a
        // change to or from TYPE_AUDIO reaches the measured height when the parent next lays out.
        forceLayout();
    }

    public Drawable getRankDrawable(int rank)
    {
        Drawable drawable = null;
        // Ranks 1 to 3 map to their own icons; any other value falls back to the rank 1 icon. Each
        // call loads a drawable through the application context.
        switch (rank)
        {
        case 1:
            drawable = PluginRely.getAppContext().getResources().getDrawable(R.drawable.icon_rank_1);
            break;
        case 2:
            drawable = PluginRely.getAppContext().getResources().getDrawable(R.drawable.icon_rank_2);
            break;
        case 3:
            drawable = PluginRely.getAppContext().getResources().getDrawable(R.drawable.icon_rank_3);
            break;
        default:
            drawable = PluginRely.getAppContext().getResources().getDrawable(R.drawable.icon_rank_1);

        }
        return drawable;
    }

    @Override
    public void resetCover()
    {
        // Prepares the view for reuse: clears cover, rank and tag, stops the view's animation, and
        // sets mT to 0 so a later fade starts from the full placeholder.
        mBpCover = null;
        mDrawableRank = null;
        mStrTag = null;
        clearAnimation(); // clear animation
        updatePaint(0);
    }

    public void bindRank(boolean needRank, int rank)
    {
        // Turning the rank off clears the badge so drawRank skips it.
        if (needRank)
        {
            mDrawableRank = getRankDrawable(rank);
        } else
        {
            mDrawableRank = null;
        }
        invalidate();
    }

    /**
     * Drives the cross-fade: each frame passes the interpolated time, from 0 to 1, to updatePaint,
     * which also invalidates the view.
     */
    protected class CoverAnimation extends Animation
    {

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t)
        {
            super.applyTransformation(interpolatedTime, t);
            updatePaint(interpolatedTime);
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight)
        {
            // Sets a fresh listener on each initialize call; it keeps animIsRunning in step with
            // the animation so onDetachedFromWindow knows whether to cancel.
            super.initialize(width, height, parentWidth, parentHeight);
            setAnimationListener(new AnimationListener()
            {

                @Override
                public void onAnimationStart(Animation animation)
                {
                    animIsRunning = true;
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {

                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    animIsRunning = false;
                }
            });
        }

        @Override
        public void cancel()
        {
            // A cancelled fade jumps to the finished state with the cover fully opaque.
            super.cancel();
            updatePaint(1);

        }

    }

    public void startCoverAnimation()
    {
        // Cancels any previous fade first, which snaps it to full cover, then starts a new one
        // from the beginning with an accelerate-then-decelerate curve.
        resetAnimation();
        mCoverAnimation = new CoverAnimation();
        mCoverAnimation.setDuration(ANIM_DURATION);
        mCoverAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        startAnimation(mCoverAnimation);
    }

    public void resetAnimation()
    {
        // Cancelling snaps the old fade to full cover before the reference is dropped.
        if (mCoverAnimation != null)
        {
            mCoverAnimation.cancel();
            mCoverAnimation = null;
        }
    }

    /**
     * Current fade, or null after resetAnimation.
     */
    private BookCoverView.CoverAnimation mCoverAnimation;
    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // A fade still running at detach is cancelled so the cover ends fully opaque.
        if (animIsRunning && mCoverAnimation != null)
        {
            mCoverAnimation.cancel();
        }
    }

    /**
     * No redraw is requested; the crop mode applies on the next draw.
     */
    public void setClipCenter(boolean yes){
        isClipCenter = yes;
    }

    @Override
    public void setImageDefault(BitmapDrawable bd) {
        // Null clears the placeholder, so drawDefault draws nothing in its place.
        if (bd != null) {
            mBpDefault = bd.getBitmap();
        } else {
            mBpDefault = null;
        }
        invalidate();
    }

		/**
		 * Switches onMeasure to the 1240 / 970 ratio; the layout call reaches the empty override
		 * in this class, so the height changes on the next measure.
		 */
		public void setIsSingleBook(boolean yes){
			mIsSingleBook = yes;
			requestLayout();
		}
}
