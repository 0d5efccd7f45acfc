/*
 * Builds a settings-style row in code as a horizontal LinearLayout of five children: icon, title,
 * red dot, red text and arrow, in that order. Callers fill the row through the setters. The dot
 * and the red text start hidden until setRedPointVisible or setRedPointText shows them. The title
 * colour comes from ThemeManager: the constructor applies it once, and onThemeChanged applies it
 * again when the skin changes.
 */
package com.torbedor.iReader.ui.view.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.theme.listener.OnThemeChangedListener;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.Util;

/**
 * A row of a list page: icon, title, a red dot or a red text, and an arrow.
 */
public class ItemLineView extends LinearLayout implements OnThemeChangedListener {
    /** Told when the row's switch turns; the rows here have none. */
    public interface OnCheckedChangeListener {
        void onCheckedChanged(View view, boolean isChecked);
    }

    protected final ImageView mIcon;
    protected final TextView mTitle;
    protected final View mRedPoint;
    protected final TextView mRedText;
    protected final ImageView mArrow;
    protected OnCheckedChangeListener mOnCheckedChangeListener;

    public ItemLineView(Context context) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        mIcon = new ImageView(context);
        // The icon is a fixed 24dp square, converted to pixels for this device's density.
        addView(mIcon, new LayoutParams(Util.dipToPixel2(context, 24), Util.dipToPixel2(context, 24)));
        mTitle = new TextView(context);
        mTitle.setTextSize(16);
        mTitle.setPadding(Util.dipToPixel2(context, 12), 0, 0, 0);
        // A width of 0 with weight 1 lets the title take all the space the other children leave,
        // which pushes the dot, red text and arrow to the row's end.
        addView(mTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(0xFFE8554D);
        // The dot is an 8dp oval in the same red as mRedText, so both markers match.
        mRedPoint = new View(context);
        mRedPoint.setBackground(dot);
        mRedPoint.setVisibility(GONE);
        addView(mRedPoint, new LayoutParams(Util.dipToPixel2(context, 8), Util.dipToPixel2(context, 8)));
        mRedText = new TextView(context);
        mRedText.setTextColor(0xFFE8554D);
        mRedText.setTextSize(12);
        mRedText.setVisibility(GONE);
        addView(mRedText);
        mArrow = new ImageView(context);
        addView(mArrow);
        // This runs last because it needs mTitle to exist. The moonMode flag is not read here; the
        // colour comes wholly from ThemeManager.
        onThemeChanged(false);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setIcon(Drawable icon) {
        mIcon.setImageDrawable(icon);
    }

    public void setArrow(Drawable arrow) {
        mArrow.setImageDrawable(arrow);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }

    public void setRedPointVisible(boolean visible) {
        mRedPoint.setVisibility(visible ? VISIBLE : GONE);
    }

    public void hideRedPoint() {
        setRedPointVisible(false);
    }

    /** A text in red at the row's end; an empty text hides it. */
    public void setRedPointText(String text) {
        mRedText.setText(text);
        // TextUtils.isEmpty treats null as empty, so null also hides the label. The text is still
        // set first.
        mRedText.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    @Override
    public void onThemeChanged(boolean moonMode) {
        mTitle.setTextColor(ThemeManager.getInstance().getColor(R.color.theme_title_text_color));
    }
}
