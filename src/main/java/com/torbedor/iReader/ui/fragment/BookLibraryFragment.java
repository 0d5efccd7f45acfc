/*
 * Builds the store's pager with one ContentTabFragment for each entry in TABS and ties the tab
 * strip to it. After every layout pass it walks the view tree for RecyclerViews and hooks each one
 * once, so that mostly vertical scrolls pass their direction to ToolBarRetrenchRunnable. Each
 * resume asks PendantManager for the pendant through ToolbarPendantListener. The helpers below
 * build the pendant's view, its corner container and its dialog, and each of them checks for a
 * missing container or a gone Activity.
 */
package com.torbedor.iReader.ui.fragment;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fetcher.PendantInfo;
import com.torbedor.iReader.ui.fetcher.PendantManager;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.booklibrary.TabStripView;
import com.torbedor.app.vod.scene.ui.guanyue.contentstore.ContentTabFragment;

import java.util.HashMap;

/**
 * The bookstore: a search bar and a tab strip over the store's pages. Scrolling a page down folds the search bar
 * into a search button beside the tabs, scrolling up unfolds it. The server's pendant floats over the store.
 */
public class BookLibraryFragment extends BaseFragment {
    /**
     * The pager's page count and the tab titles both come from this array, and a page's position
     * is also its index here.
     */
    private static final String[] TABS = {"书城"};

    ViewGroup mRootView;
    View mSearchLayout;
    View mSearchView;
    TabStripView mTabView;
    View mFloatContainer;
    boolean mToolBarRetrench;
    ValueAnimator mToolBarRetrenchAnimator;
    /**
     * The lists that already have a scroll listener, so repeated layout passes never add a second
     * listener to the same list.
     */
    private final java.util.Set<RecyclerView> mWatchedLists = new java.util.HashSet<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_book_library, container, false);
        mSearchLayout = mRootView.findViewById(R.id.search_layout);
        mSearchView = mRootView.findViewById(R.id.search_view);
        mTabView = mRootView.findViewById(R.id.tab_view);
        ViewPager pager = mRootView.findViewById(R.id.view_pager);
        // With this behaviour only the page in front is resumed; the other pages are held at
        // started.
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                // The position also serves as the page id: position 0 gives id "0" and title
                // TABS[0].
                return ContentTabFragment.newInstance("bookstore", TABS[position], String.valueOf(position), "书城");
            }

            @Override
            public int getCount() {
                return TABS.length;
            }
        });
        mTabView.setTabProvider(position -> TABS[position]);
        mTabView.setOnTabClickListener((view, index) -> pager.setCurrentItem(index));
        mTabView.setViewPager(pager);
        // each list of the store's pages, once laid out, folds and unfolds the search bar as it scrolls
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(() -> watchLists(pager));
        return mRootView;
    }

    /**
     * Recurses depth-first from the pager. A list seen for the first time gets the listener and is
     * not descended into. On later passes add returns false, so that list falls to the ViewGroup
     * branch and its children are searched.
     */
    private void watchLists(View view) {
        if (view instanceof RecyclerView && mWatchedLists.add((RecyclerView) view)) {
            ((RecyclerView) view).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView list, int dx, int dy) {
                    // Only moves with some vertical distance at least as large as the horizontal
                    // one count. For example, dx 5 with dy 3 is ignored, and dx 2 with dy -4
                    // passes with false, because dy > 0 means a scroll toward the list's end.
                    if (Math.abs(dy) > 0 && Math.abs(dy) >= Math.abs(dx)) {
                        new ToolBarRetrenchRunnable(BookLibraryFragment.this, dy > 0).run();
                    }
                }
            });
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                watchLists(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume; while an earlier fetch is still under way, PendantManager
        // drops the call.
        PendantManager.getInstance().load(new ToolbarPendantListener(this));
    }

    void setSearchBarAlpha(float alpha) {
        mSearchLayout.setAlpha(alpha);
    }

    /** The pendant's view: its image, opening its page on a tap. */
    View createOperateFloatView(PendantInfo pendant) {
        // The view starts blank and gets its bitmap when the loader answers; a load error leaves
        // it blank.
        ImageView view = new ImageView(getActivity());
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        PluginRely.loadImage(pendant.getImageUrl(), new com.torbedor.iReader.cache.glide.ZyImageLoaderListener() {
            @Override
            public void onError(Exception e, String url, android.graphics.drawable.Drawable errorDrawable) {
            }

            @Override
            public void onResponse(Bitmap bitmap, String url, boolean isImmediate) {
                view.setImageBitmap(bitmap);
            }
        }, 0, 0, Bitmap.Config.ARGB_8888);
        view.setOnClickListener(v -> PluginRely.startActivityOrFragment(getActivity(), pendant.url, new Bundle()));
        return view;
    }

    /** Puts the pendant in the store's bottom right corner, in place of the one before. */
    void addFloatView(View floatView) {
        if (mFloatContainer != null) {
            mRootView.removeView(mFloatContainer);
        }
        FrameLayout container = new FrameLayout(getActivity());
        // The image is a 64dp square. The container wraps it and sits 16dp from the end edge and
        // 80dp above the bottom.
        container.addView(floatView, new FrameLayout.LayoutParams(Util.dipToPixel2(getActivity(), 64), Util.dipToPixel2(getActivity(), 64)));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.Gravity.END | android.view.Gravity.BOTTOM);
        params.setMargins(0, 0, Util.dipToPixel2(getActivity(), 16), Util.dipToPixel2(getActivity(), 80));
        mRootView.addView(container, params);
        // Kept so that the next call can remove it and showFloatView can reveal it.
        mFloatContainer = container;
    }

    void showFloatView() {
        // This does nothing before addFloatView has run. It only makes an existing container
        // visible and never adds one.
        if (mFloatContainer != null) {
            mFloatContainer.setVisibility(View.VISIBLE);
        }
    }

    /** The pendant's dialog: its image; closing it shows the pendant. False when the screen is gone. */
    boolean showTransformPendantDialog(Bitmap bitmap, PendantInfo pendant) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return false;
        }
        ImageView image = new ImageView(getActivity());
        image.setImageBitmap(bitmap);
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).setView(image).create();
        // A tap first dismisses the dialog, which runs the dismiss listener and reveals the
        // pendant, and then opens the pendant's page.
        image.setOnClickListener(v -> {
            dialog.dismiss();
            PluginRely.startActivityOrFragment(getActivity(), pendant.url, new Bundle());
        });
        // Any dismissal reveals the pendant container, whether by a tap on the image, the back key
        // or a touch outside.
        dialog.setOnDismissListener(d -> showFloatView());
        dialog.show();
        return true;
    }

    /**
     * Records the failure as a "pendant_dialog_fail" event, carrying the pendant's id and the
     * reason given by the caller.
     */
    void onTransformDialogFail(PendantInfo pendant, String reason) {
        HashMap<String, String> map = new HashMap<>();
        map.put("id", pendant.id);
        map.put("reason", reason);
        BEvent.event("pendant_dialog_fail", map);
    }
}
