/*
 * Builds one TextView per pager page inside a LinearLayout, which is the scroll view's only child,
 * and takes each title from the TabProvider. setViewPager wires everything up: a page change
 * restyles the tabs, and a change in the adapter's data rebuilds them. Because building reads
 * titles at once, setTabProvider must come before setViewPager, and the pager must already have
 * its adapter. Tapping a tab only reports the index to the listener; the strip does not switch
 * pages itself.
 */
package com.torbedor.iReader.ui.view.booklibrary;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

/**
 * A strip of page titles over a pager: the current page's title stands out, a tap on a title is reported.
 */
public class TabStripView extends HorizontalScrollView {
    public interface TabProvider {
        String getTitle(int position);
    }

    public interface OnTabClickListener {
        void onTabClick(TabStripView view, int index);
    }

    /**
     * The scroll view's single child, which holds all the tabs.
     */
    private final LinearLayout mTabs;
    private TabProvider mTabProvider;
    private OnTabClickListener mOnTabClickListener;
    private ViewPager mViewPager;
    /**
     * Fade width in pixels; 0 means no fade.
     */
    private int mRightShaderWidth;

    public TabStripView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mTabs = new LinearLayout(context);
        addView(mTabs);
    }

    public void setTabProvider(TabProvider provider) {
        mTabProvider = provider;
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        mOnTabClickListener = listener;
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        // A page change only restyles the tabs; the strip does not scroll to the selected tab.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateSelection();
            }
        });
        // Observes the adapter present at this moment; an adapter set on the pager later is not
        // followed.
        viewPager.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                buildTabs();
            }
        });
        buildTabs();
    }

    private void buildTabs() {
        // Rebuilds the strip from scratch, dropping the old tabs along with their listeners.
        mTabs.removeAllViews();
        for (int i = 0; i < mViewPager.getAdapter().getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(mTabProvider.getTitle(i));
            tab.setGravity(Gravity.CENTER);
            // Converts 10 dp to pixels and uses it as each tab's side padding.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
            tab.setPadding(padding, 0, padding, 0);
            // Copies the loop index so the click lambda can capture it.
            final int index = i;
            tab.setOnClickListener(v -> {
                if (mOnTabClickListener != null) {
                    mOnTabClickListener.onTabClick(this, index);
                }
            });
            mTabs.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
        }
        // New tabs start unstyled, so the selection styling is applied after every rebuild.
        updateSelection();
    }

    private void updateSelection() {
        for (int i = 0; i < mTabs.getChildCount(); i++) {
            TextView tab = (TextView) mTabs.getChildAt(i);
            // The selected tab is 20 sp, bold and black; every other tab is 16 sp, plain and gray.
            boolean selected = i == mViewPager.getCurrentItem();
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, selected ? 20 : 16);
            tab.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            tab.setTextColor(selected ? Color.BLACK : Color.GRAY);
        }
    }

    /** Fades the strip's right end out over width pixels (0: no fade). */
    public void setRightTransparentShaderWidth(int width) {
        mRightShaderWidth = width;
        // A width of 0 turns the fading edge off completely.
        setHorizontalFadingEdgeEnabled(width > 0);
        setFadingEdgeLength(width);
    }

    @Override
    protected float getLeftFadingEdgeStrength() {
        // The left edge never fades, even when the strip is scrolled.
        return 0;
    }

    @Override
    protected float getRightFadingEdgeStrength() {
        // The right edge fades at full strength whenever a width is set, whatever the scroll
        // position.
        return mRightShaderWidth > 0 ? 1 : 0;
    }

    /**
     * Gets and sets the horizontal scroll offset; the setter scrolls to an absolute x and keeps y
     * at 0.
     */
    public int getMScrollX() {
        return getScrollX();
    }

    public void setMScrollX(int scrollX) {
        scrollTo(scrollX, 0);
    }
}
