/*
 * Builds the discovery page: a scrolling list of tappable rows, one per LineItemData, each
 * followed by a divider, under a themed header. The presenter supplies the data through bindView
 * and decides whether each row shows a badge and what happens on a tap; the fragment only renders
 * rows and forwards clicks. Views are built in onCreateView, and the header background is rebuilt
 * there and again on every theme change. Clicks are acted on only between onResume and onPause,
 * which mActivated tracks.
 */
package com.torbedor.iReader.ui.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.core.view.ViewCompat;

import com.chaozh.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.discover.DiscoverData;
import com.torbedor.iReader.discover.LineItemData;
import com.torbedor.iReader.theme.listener.OnThemeChangedListener;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.ThemeUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.DiscoverPresenter;
import com.torbedor.iReader.ui.view.WaveDrawable;
import com.torbedor.iReader.ui.view.discover.DiscoverItemLineView;
import com.torbedor.iReader.ui.view.widget.ItemLineView;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;
import com.torbedor.iReader.voice.AudioPlayEntryUtils;

/**
 * @Description:发现页
 */
public class DiscoverFragment extends BaseFragment<DiscoverPresenter> implements ItemLineView.OnCheckedChangeListener, OnThemeChangedListener {
    /**
     * Header whose background setViewBackground picks: an animated WaveDrawable or a static theme
     * drawable.
     */
    private View           mHeaderView;
    private View           mScrollContent;
    private PlayTrendsView mAudioPlayEntryView;
    private View           mRootView;
    private ScrollView     mScrollView;
    private ViewGroup      mContent;
    /**
     * True only between onResume and onPause; while it is false, onClick skips item handling.
     */
    private boolean        mActivated;

    public DiscoverFragment() {
        setPresenter(new DiscoverPresenter(this));
    }

    /**
     * Appends a divider 1 pixel high that spans the width minus 15dp on each side. bindView calls
     * it after every row, so the last row has one too.
     */
    private void addItemBottomLine() {
        View v = new View(getActivity());
        v.setBackgroundResource(R.drawable.drawable_common_divide_line);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        params.leftMargin = Util.dipToPixel2(getActivity(), 15);
        params.rightMargin = Util.dipToPixel2(getActivity(), 15);
        mContent.addView(v, params);
    }

    /**
     * Builds one 60dp-high row with 20dp side padding and appends it to mContent. The row's data
     * goes into its tag, and the fragment listens for both its clicks and its checked changes.
     */
    private void addItemView(LineItemData data) {
        DiscoverItemLineView lineView = new DiscoverItemLineView(getActivity());
        lineView.setTitle(data.title);
        // A remote icon comes first. A transparent placeholder is set before the URL, so the row
        // always has an icon drawable.
        if (!TextUtils.isEmpty(data.icon)) {
            lineView.setIcon(new ColorDrawable(Color.TRANSPARENT));
            lineView.setIconUrl(data.icon);
        } else if (data.resId != 0) {
            lineView.setIcon(getResources().getDrawable(data.resId));
        } else {
            lineView.setIcon(new ColorDrawable(Color.TRANSPARENT));
        }
        lineView.setContentDescription("ceshiyixiaha");
        lineView.setArrow(getResources().getDrawable(R.drawable.arrow_next));
        // onClick reads this tag back to find which item was tapped.
        lineView.setTag(data);
        lineView.setOnCheckedChangeListener(this);
        lineView.setOnClickListener(this);
        //红点显示
        bindItemFocusView(lineView, data.focus, mPresenter.getRedPointFocusKey(data));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.dipToPixel2(getActivity(), 60));
        lineView.setPadding(Util.dipToPixel2(getActivity(), 20), 0, Util.dipToPixel2(getActivity(), 20), 0);
        addThemeView(lineView, "background", R.drawable.theme_item_bg_selector);
        addThemeView(lineView);
        mContent.addView(lineView, params);
    }

    /**
     * Clears a row's badge as soon as it is tapped, before the presenter handles the click.
     */
    private void hideFocus(ItemLineView lineView) {
        lineView.hideRedPoint();
        lineView.setRedPointText("");
    }

    /**
     * Rebuilds the content and header backgrounds from the current theme. Because onThemeChanged
     * calls it, a theme switch replaces the header drawable.
     */
    private void setViewBackground() {
        mScrollContent.setBackgroundDrawable(ThemeUtil.getContentBackground());

        Drawable waveDrawable;
        // The theme's wave flag picks an animated wave in the theme's wave colour; otherwise the
        // static header drawable is used.
        if (ThemeManager.getInstance().getBoolean(R.bool.waveAnimate)) {
            waveDrawable = new WaveDrawable(ThemeManager.getInstance().getColor(R.color.theme_wave_color));
        } else {
            waveDrawable = ThemeManager.getInstance().getDrawable(R.drawable.scroll_header_background);
        }

        //低版本系统使用软件绘制
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            ViewCompat.setLayerType(mHeaderView, ViewCompat.LAYER_TYPE_SOFTWARE, null);
        }

        mHeaderView.setBackgroundDrawable(waveDrawable);
    }

    /**
     * Sets a row's badge from its focus info. Nothing changes when the key is empty. When the
     * presenter says the badge should not show, the dot and the text are both cleared. Otherwise
     * the style decides what appears.
     */
    public void bindItemFocusView(DiscoverItemLineView lineView, LineItemData.FocusInfo focusInfo, String focusKey) {
        if (TextUtils.isEmpty(focusKey)) {
            return;
        }
        // The presenter's verdict is written back into focusInfo.shown, so the data item records
        // whether its badge is displayed.
        focusInfo.shown = mPresenter.hasShowRedPoint(focusKey, focusInfo);
        if (!focusInfo.shown) {  //已读取不显示
            lineView.setRedPointVisible(false);
            lineView.setRedPointText("");
            return;
        }
        // Style 3 shows a dot only and style 4 shows the text only. Any other style, including
        // null, shows nothing, because equals is called on the literal.
        if ("focus_style_3".equals(focusInfo.style)) {
            lineView.setRedPointVisible(true);
            lineView.setRedPointText("");
        } else if ("focus_style_4".equals(focusInfo.style)) {
            lineView.setRedPointVisible(false);
            lineView.setRedPointText(focusInfo.text);
        } else {
            lineView.setRedPointVisible(false);
            lineView.setRedPointText("");
        }
    }

    /**
     * Replaces all rows. N items give 2N children, since each row is followed by a divider.
     */
    public void bindView(DiscoverData data) {
        mContent.removeAllViews();
        for (LineItemData itemData : data.items) {
            addItemView(itemData);
            addItemBottomLine();
        }
    }

    @Override
    public void onCheckedChanged(View view, boolean isChecked) {

    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Before onResume, or after onPause, the tap is still reported to the tracker but not
        // acted on.
        if (!mActivated) {
            //标记为true后当前Activity才可以响应后续的点击事件
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }

        // Only rows built by addItemView carry a LineItemData tag; any other view's click is only
        // tracked.
        if (v instanceof ItemLineView && v.getTag() != null) {
            if (v.getTag() instanceof LineItemData) {
                hideFocus((ItemLineView) v);
                mPresenter.onItemClick((LineItemData) v.getTag());
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Views are inflated once and reused on later onCreateView calls, so the audio entry view
        // is attached, and the status bar gap added, only once per fragment.
        boolean firstCreate = mRootView == null;
        if (firstCreate) {
            mRootView = inflater.inflate(R.layout.fragment_discover, container, false);
            mScrollView = mRootView.findViewById(R.id.scrollView);
            mHeaderView = mRootView.findViewById(R.id.tv_discover);
            mScrollContent = mRootView.findViewById(R.id.scroll_content);
            mAudioPlayEntryView = mRootView.findViewById(R.id.audio_playentry_discover);
            AudioPlayEntryUtils.attachEntryView(mAudioPlayEntryView);
            mContent = mRootView.findViewById(R.id.content);
        }

        boolean transparentStatusBarAble = ((ActivityBase) getActivity()).isTransparentStatusBarAble();
        if (transparentStatusBarAble && firstCreate) {
            mScrollView.setPadding(mScrollView.getPaddingLeft(), mScrollView.getPaddingTop() + Util.getStatusBarHeight(),
                    mScrollView.getPaddingRight(), mScrollView.getPaddingBottom());
        }
        setViewBackground();
        return mRootView;
    }

    @Override
    public void onDestroy() {
        // Detaches the entry view that the first onCreateView attached. Because views are reused,
        // it is the same instance.
        AudioPlayEntryUtils.detachEntryView(mAudioPlayEntryView);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        mActivated = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the wave each time the page resumes; a static header drawable is left alone.
        // This relies on onCreateView having set mHeaderView.
        if (mHeaderView.getBackground() != null && mHeaderView.getBackground() instanceof WaveDrawable) {
            ((WaveDrawable) mHeaderView.getBackground()).startAnimation();
        }
        mActivated = true;
    }

    @Override
    public void onThemeChanged(boolean moonMode) {
        super.onThemeChanged(moonMode);
        setViewBackground();
    }

    /**
     * Jumps straight to the top, with no smooth scroll.
     */
    public void scrollToTop() {
        mScrollView.scrollTo(0, 0);
    }
}
