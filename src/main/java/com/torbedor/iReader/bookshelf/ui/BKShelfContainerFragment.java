/*
 * Hosts the bookshelf screen: a toolbar with search, more and manager buttons above a ZYViewPager
 * whose pages come from ShelfPagerAdapter, with a TabStripView bound to the same pager. Lifecycle
 * calls, back presses, handler lookups, multi-window changes and fragment results are relayed to
 * whichever page the adapter reports as current, so that page behaves like a top-level fragment.
 * Toolbar clicks are not handled here but turned into app-wide messages. Selecting a page swaps
 * which toolbar buttons are visible and schedules a delayed refresh of the history page. An A/B
 * change callback is registered at the end of onViewCreated and removed in onDestroy; each change
 * makes the adapter rebuild its pages.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.chaozh.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.coldread.AbChangeCallback;
import com.torbedor.iReader.bookshelf.coldread.ShortPlayUtil;
import com.torbedor.iReader.bookshelf.presenter.BKShelfContainerPresenter;
import com.torbedor.iReader.read.history.ui.ReadHistoryFragment;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.drawable.MainTabDrawable;
import com.torbedor.iReader.ui.extension.view.ZYViewPager;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.booklibrary.TabStripView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 书架容器fragment，包括toolbar和viewpager
 */
public class BKShelfContainerFragment extends BaseBKShelfContainerFragment<BKShelfContainerPresenter> implements View.OnClickListener, AbChangeCallback {
    private ZYViewPager mViewPager;
    private LinearLayout mTopLayout;
    private TabStripView mTabView;
    private ImageView mSearchMenu;
    private ImageView mMoreMenu;
    private ImageView mManagerMenu;
    private ShelfPagerAdapter mPagerAdapter;

    private View mSearchLayout;
    private TextView mSearchText;
    /**
     * Posted 200 ms after each page selection, and it refreshes the history list only if the
     * history page is current when it runs, so swiping quickly past that page has no effect.
     * Handler posts are not merged, so several quick selections can queue several runs. onDestroy
     * removes any that are still pending.
     */
    private Runnable mExposeBookRunnable = new Runnable() {
        public void run() {
            try {
                if(mPagerAdapter.getCurFragment() instanceof ReadHistoryFragment){
                    ((ReadHistoryFragment) mPagerAdapter.getCurFragment()).notifyAdapter();
                }
			} catch (Exception e) {
			}
        }
    };

    /**
     * The presenter is attached in the constructor, so it is already set before any lifecycle
     * method of the fragment runs.
     */
    public BKShelfContainerFragment() {
        setPresenter(new BKShelfContainerPresenter(this));
    }

    /**
     * Returns the current page to its normal state. The shelf page closes an open folder and any
     * edit bars, and the history page leaves management mode only if it is in it. Any other page
     * type, or a null page before onViewCreated, fails the instanceof checks and is left
     * unchanged.
     */
    public void closeCurFragmentFolderOrManagerStatus() {
        BaseFragment cur = getCurrentFragment();
        if (cur instanceof BookShelfFragment) {
            BookShelfFragment fragment = (BookShelfFragment) cur;
            fragment.dismissFolderAnimation(null, null);
            fragment.dismissEditTopBottomBarIfShow();
        } else if (cur instanceof ReadHistoryFragment) {
            ReadHistoryFragment fragment = (ReadHistoryFragment) cur;
            if (fragment.isInMgrMode()) {
                fragment.exitMgrMode();
            }
        }
    }

    /**
     * Only the shelf page reacts, through its onTabClickToShelf. The history page and any other
     * page are left alone.
     */
    public void forceInvalidateShelfAd() {
        BaseFragment cur = getCurrentFragment();
        if (cur instanceof BookShelfFragment) {
            BookShelfFragment fragment = (BookShelfFragment) cur;
            fragment.onTabClickToShelf();
        }
    }

    /**
     * Null until onViewCreated builds the adapter, and also whenever the adapter has no current
     * page. Callers here either test the result with instanceof, which is false for null, or
     * null-check it first.
     */
    public BaseFragment getCurrentFragment() {
        if (mPagerAdapter != null) {
            return mPagerAdapter.getCurFragment();
        }
        return null;
    }

    @Override
    public Handler getHandler() {
        // Returns the current page's handler, so messages posted through this fragment reach the
        // visible page. Falls back to this fragment's own handler before the adapter exists or
        // while it has no page.
        if (mPagerAdapter != null && mPagerAdapter.getCurFragment() != null) {
            return mPagerAdapter.getCurFragment().getHandler();
        }
        return super.getHandler();
    }

    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // Message 920046 sets pager swiping: arg1 == 1 enables swiping between pages, and any
            // other value locks the pager. EditTopLayoutHideRunnable sends this code. The message
            // counts as consumed even if the pager has not been built yet.
            case 920046:
                if (mViewPager != null) {
                    mViewPager.setCanScroll(msg.arg1 == 1);
                }
                return true;
            default:
                return super.handleMessage(msg);
        }
    }

    /**
     * Only the shelf page is told about clicks on the other main tabs; any other current page
     * ignores it.
     */
    public void notifyShelfFragmentMainTabOtherClick() {
        BaseFragment cur = getCurrentFragment();
        if (cur instanceof BookShelfFragment) {
            BookShelfFragment fragment = (BookShelfFragment) cur;
            fragment.onMainTabOtherClick();
        }
    }

    /**
     * ShortPlayUtil calls this after the registration in onViewCreated. The adapter then rebuilds
     * its pages against the pager, and the check skips calls that arrive before the adapter
     * exists.
     */
    public void onAbValueChange() {
        if (mPagerAdapter != null) {
            mPagerAdapter.refreshPages(mViewPager);
        }
    }

    /**
     * Back presses go to the current page first and its answer is returned unchanged. The base
     * class only handles the press when there is no page.
     */
    public boolean onBackPress() {
        if (mPagerAdapter != null && mPagerAdapter.getCurFragment() != null) {
            return mPagerAdapter.getCurFragment().onBackPress();
        }
        return super.onBackPress();
    }

    @SensorsDataInstrumented
    public void onClick(View v) {
        // Rapid repeat taps are dropped but still passed to the tracking helper, so each click is
        // tracked exactly once on both paths.
        if (Util.inQuickClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        switch (v.getId()) {
            case R.id.Id_shelf_menu_search:
            case R.id.tool_search_button:
                // Any queued 920044 message is cleared before the new one is sent. The more and
                // manager buttons follow the same remove-then-send pattern with their own codes.
                APP.removeMessage(920044);
                Bundle bundle = new Bundle();
                // The shared search key is added only when it is non-empty, so the receiver gets
                // no searchName entry at all rather than an empty one.
                if (!TextUtils.isEmpty(APP.mSearchKey)) {
                    bundle.putString("searchName", APP.mSearchKey);
                }
                APP.sendMessage(920044, bundle, 1);
                break;
            case R.id.Id_shelf_menu_more:
                APP.removeMessage(920043);
                APP.sendEmptyMessage(920043);
                break;
            case R.id.Id_shelf_menu_manager:
                APP.removeMessage(920055);
                APP.sendEmptyMessage(920055);
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_bookshelf_wrapper, container, false);
        return mRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the pending refresh and the A/B callback stops a delayed history refresh or a
        // page rebuild from running against a destroyed fragment.
        mHelper.getHandler().removeCallbacks(mExposeBookRunnable);
        ShortPlayUtil.INSTANCE.removeAbChangeCallback(this);
    }

    protected void onFragmentResult(final int requestCode, final int resultCode, final Intent data) {
        if (mViewPager != null && mPagerAdapter != null) {
            BaseFragment cur = mPagerAdapter.getCurFragment();
            if (cur != null) {
                // The current page's onFragmentResult is reached through reflection on
                // BaseFragment. Access and invocation errors are only logged, so this fragment's
                // own super call always runs afterwards.
                Method m = Util.getMethod(BaseFragment.class, "onFragmentResult", int.class,
                        int.class, Intent.class);
                try {
                    m.invoke(cur, requestCode, resultCode, data);
                } catch (IllegalAccessException e) {
                    LOG.E("log", e.getMessage());
                } catch (InvocationTargetException e) {
                    LOG.E("log", e.getMessage());
                }
            }
        }
        super.onFragmentResult(requestCode, resultCode, data);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        if (mPagerAdapter != null && mPagerAdapter.getCurFragment() != null) {
            mPagerAdapter.getCurFragment().onMultiWindowModeChanged(isInMultiWindowMode);
        }
    }

    /**
     * Pause, resume, start and stop are relayed by hand only to the current page, so off-screen
     * pages get none of these calls from here.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mPagerAdapter != null && mPagerAdapter.getCurFragment() != null) {
            mPagerAdapter.getCurFragment().onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mPagerAdapter != null && mPagerAdapter.getCurFragment() != null) {
            mPagerAdapter.getCurFragment().onResume();
        }
        // On resume the search box text is refreshed from the shared search key. An empty key
        // leaves whatever text is already shown.
        if (mSearchText != null && !TextUtils.isEmpty(APP.mSearchKey)) {
            mSearchText.setText(APP.mSearchKey);
        }
    }

    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mTabView != null) {
            // Saves the tab strip's horizontal scroll offset. onViewStateRestored reads it back
            // and falls back to the current offset if the key is missing.
            outState.putInt("TabStripScrollX", mTabView.getMScrollX());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Arguments can request a starting page. The first channel value selects page 0, and
        // readHistory selects page 1 only when the adapter has more than one page. The channel is
        // cleared after use so that a later onStart does not jump again.
        Bundle bundle = getArguments();
        if (bundle != null) {
            String channel = bundle.getString("go_bookstore_channel", "");
            if ("\u4e66\u67b6".equals(channel)) {
                bundle.putString("go_bookstore_channel", "");
                mViewPager.setCurrentItem(0);
            } else if ("readHistory".equals(channel)) {
                bundle.putString("go_bookstore_channel", "");
                if (mPagerAdapter.getCount() > 1) {
                    mViewPager.setCurrentItem(1);
                }
            }
        }
        // This runs after any page switch above, so the start call reaches the page that is now
        // current.
        if (mPagerAdapter != null && mPagerAdapter.getCurFragment() != null) {
            mPagerAdapter.getCurFragment().onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mPagerAdapter != null && mPagerAdapter.getCurFragment() != null) {
            mPagerAdapter.getCurFragment().onStop();
        }
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mViewPager = (ZYViewPager) findViewById(R.id.Id_shelf_container_viewPage);
        mTopLayout = (LinearLayout) findViewById(R.id.Id_shelf_toolbar_layout);
        mTabView = (TabStripView) findViewById(R.id.Id_shelf_tabstrip);
        mSearchMenu = (ImageView) findViewById(R.id.Id_shelf_menu_search);
        mMoreMenu = (ImageView) findViewById(R.id.Id_shelf_menu_more);
        mManagerMenu = (ImageView) findViewById(R.id.Id_shelf_menu_manager);
        mSearchLayout = findViewById(R.id.tool_search_button);
        mSearchText = (TextView) findViewById(R.id.Id_search_word);
        mSearchMenu.setOnClickListener(this);
        mMoreMenu.setOnClickListener(this);
        mManagerMenu.setOnClickListener(this);
        mSearchLayout.setOnClickListener(this);
        //适配沉浸式状态栏
        if (((ActivityBase) getActivity()).isTransparentStatusBarAble()) {
            // When the activity supports a transparent status bar, the toolbar's top margin is set
            // to the status bar height so the bar does not cover it.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mTopLayout.getLayoutParams();
            params.topMargin = Util.getStatusBarHeight();
            mTopLayout.setLayoutParams(params);
        }
        // The adapter is given the pager at construction. Page 0 is then selected without
        // animation.
        mPagerAdapter = new ShelfPagerAdapter(this, mViewPager);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setCurrentItem(0, false);

        // The pager background is a MainTabDrawable built from the shelf header image and told
        // whether this fragment is immersive.
        MainTabDrawable frameBg = new MainTabDrawable(0x26d8d8d8,R.drawable.book_shlef_header_bg, 240);
        mViewPager.setBackground(frameBg);
        frameBg.setImmersive(getIsImmersive());

        // Tab titles come from the adapter's page titles, and tapping a tab scrolls the pager with
        // animation, so the strip and the pager stay in step.
        mTabView.setTabProvider(new TabStripView.TabProvider() {
            @Override
            public String getTitle(int position) {
                return mPagerAdapter.getPageTitle(position).toString();
            }
        });
        mTabView.setViewPager(mViewPager);
        mTabView.setOnTabClickListener(new TabStripView.OnTabClickListener() {
            @Override
            public void onTabClick(TabStripView view, int index) {
                mViewPager.setCurrentItem(index, true);
            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int index) {

                // Any page other than 0 is treated as history and shows only the manager button.
                // Page 0 hides the manager button and shows search and more.
                if (index != 0) {
                    //历史tab
                    Util.showViews(mManagerMenu);
                    Util.hideView(mSearchMenu);
                    Util.hideView(mMoreMenu);
                } else {
                    //书架tab
                    Util.hideView(mManagerMenu);
                    Util.showViews(mSearchMenu);
                    Util.showViews(mMoreMenu);
                }

                mHelper.getHandler().postDelayed(mExposeBookRunnable, 200);
            }
        });

        // Registered last, after the adapter exists, because onAbValueChange relies on it.
        ShortPlayUtil.INSTANCE.addAbChangeCallback(this);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (mTabView != null && savedInstanceState != null) {
            mTabView.setMScrollX(savedInstanceState.getInt("TabStripScrollX", mTabView.getMScrollX()));
        }
    }

    /**
     * The base class replaces the fragment first, and then the adapter's own page list is updated
     * so its pages match the swap.
     */
    public void replaceFragment(BaseFragment oldF, BaseFragment newF) {
        super.replaceFragment(oldF, newF);
        if (mPagerAdapter != null) {
            mPagerAdapter.replaceFragment(oldF, newF);
        }
    }
}
