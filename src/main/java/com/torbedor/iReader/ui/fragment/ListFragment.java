/*
 * Base for paged list screens that combine pull-to-refresh, a load-more footer and a full-page
 * empty state. The final onViewCreated first finds the views and builds components through
 * overridable factory methods, then wires listeners, the footer, the layout manager and the
 * adapter. Subclasses supply the adapter, bind data and handle the refresh and load-more
 * callbacks. After each load they report through showListView, showErrorView, showLoadingView or
 * showRefreshView. Each of these uses isEmptyPage, meaning the adapter has no items, to choose
 * between the full-page state and the list.
 */
package com.torbedor.iReader.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dj.api.component.ui.EmptyUI;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.header.DJRefreshHeader;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.api.ApiMgr;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.view.LoadMoreView;
import com.torbedor.iReader.ui.view.api.IListData;
import com.torbedor.iReader.ui.view.api.LoadMoreComponent;
import com.torbedor.iReader.ui.view.widget.SuperRecyclerView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * D is the page data type, which must report isEmpty and hasMore; P is the presenter type.
 */
public abstract class ListFragment<D extends IListData, P extends FragmentPresenter> extends BaseFragment<P> {

    /**
     * Container that the empty-page component is created in.
     */
    protected ViewGroup mRecycleWrapper;
    protected EmptyUI mEmptyPage;
    protected SmartRefreshLayout mRefreshLayout;
    protected RefreshHeader mRefreshHeader;
    protected SuperRecyclerView mRecycleView;
    protected LoadMoreComponent mLoadMore;
    protected RecyclerView.Adapter mAdapter;
    protected RecyclerView.LayoutManager mLayoutManager;

    /**
     * Returns null when no EmptyUI factory is registered, so every later use of mEmptyPage checks
     * for null. Tapping the error state calls clickToRefresh.
     */
    protected EmptyUI createEmptyPageComponent() {
        EmptyUI.Factory factory = ApiMgr.INSTANCE.get(EmptyUI.Factory.class);
        if (factory == null) {
            return null;
        }
        EmptyUI emptyUI = factory.create(mRecycleWrapper);
        emptyUI.onErrorClick(new Function1<EmptyUI, Unit>() {
            @Override
            public Unit invoke(EmptyUI emptyUI) {
                clickToRefresh();
                return null;
            }
        });
        return emptyUI;
    }

    protected RecyclerView.LayoutManager createLayoutManager() {
        // Any Throwable thrown while laying out children is caught and dropped, so the exception
        // does not propagate out of the layout pass.
        return new LinearLayoutManager(getActivity()) {
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                try {
                    super.onLayoutChildren(recycler, state);
                } catch (Throwable throwable) {
                }
            }
        };
    }

    protected LoadMoreComponent createLoadMoreComponent() {
        LoadMoreView loadMoreView = new LoadMoreView(getActivity());
        loadMoreView.setOnLoadMoreClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                clickToLoadMore();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        return loadMoreView;
    }

    protected RefreshHeader createRefreshHeader() {
        return new DJRefreshHeader(getActivity());
    }

    public abstract RecyclerView.Adapter createAdapter();

    /**
     * Stops the footer's loading state on the recycler view.
     */
    protected void finishLoadMore() {
        if (mRecycleView != null) {
            mRecycleView.setLoadingMore(false);
        }
    }

    protected void finishRefresh() {
        if (mRefreshLayout != null) {
            mRefreshLayout.finishRefresh();
        }
    }

    protected void hideEmptyView() {
        if (mEmptyPage != null) {
            mEmptyPage.hide();
            Util.showViews(mRecycleView);
        }
    }

    protected void hideRecycleView() {
        Util.hideView(mRecycleView);
    }

    protected boolean isEmptyData(D listData) {
        return listData == null || listData.isEmpty();
    }

    /**
     * Also true before an adapter exists, so the full-page states win until items are bound.
     */
    protected boolean isEmptyPage() {
        return mAdapter == null || mAdapter.getItemCount() == 0;
    }

    /**
     * Index -1 takes the whole-data-set path of notifyItemChanged.
     */
    public void notifyDataSetChanged() {
        notifyItemChanged(-1);
    }

    /**
     * Unlike the other notify methods, this one does not skip the call while the list is computing
     * layout.
     */
    public void notifyDataSetChangedFocus() {
        if (mRecycleView != null && mRecycleView.getAdapter() != null) {
            mRecycleView.getAdapter().notifyDataSetChanged();
        }
    }

    public void notifyItemChanged(int index) {
        // RecyclerView forbids adapter notifications during a layout pass, so the call is skipped
        // then. A negative index means "refresh everything".
        if (mRecycleView != null && mRecycleView.getAdapter() != null && !mRecycleView.isComputingLayout()) {
            if (index < 0) {
                mRecycleView.getAdapter().notifyDataSetChanged();
            } else {
                mRecycleView.getAdapter().notifyItemChanged(index);
            }
        }
    }

    public void notifyItemRangeInserted(int index, int length) {
        if (mRecycleView != null && mRecycleView.getAdapter() != null && !mRecycleView.isComputingLayout()) {
            if (index < 0) {
                mRecycleView.getAdapter().notifyDataSetChanged();
            } else {
                mRecycleView.getAdapter().notifyItemRangeInserted(index, length);
            }
        }
    }

    public void notifyItemRemoved(int index) {
        if (mRecycleView != null && mRecycleView.getAdapter() != null && !mRecycleView.isComputingLayout()) {
            if (index < 0) {
                mRecycleView.getAdapter().notifyDataSetChanged();
            } else {
                mRecycleView.getAdapter().notifyItemRemoved(index);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAdapter = createAdapter();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the first visible position and its child's top offset. For example, item 12
        // scrolled up by 40px is saved as lastPos 12 and scrollY -40.
        if (mRecycleView != null && mRecycleView.getChildCount() > 0) {
            //save first pos offect
            outState.putInt("scrollY", (mRecycleView.getChildAt(0)).getTop());
            outState.putInt("lastPos", Math.max(mRecycleView.getFirstVisiblePosition(), 0));
        }
    }

    /**
     * Final so the order always holds: views and components are created before the base class
     * runs, and wiring happens after.
     */
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        onViewCreatedBeforeSuper(view, savedInstanceState);
        super.onViewCreated(view, savedInstanceState);
        onViewCreatedAfterSuper(view, savedInstanceState);
    }

    public void onViewCreatedAfterSuper(View view, Bundle savedInstanceState) {
        //1.刷新布局
        mRefreshLayout.setRefreshHeader(mRefreshHeader);
        // Automatic load-more on the refresh layout is off; loading more comes from the recycler
        // view's own listener instead.
        mRefreshLayout.setEnableAutoLoadMore(false);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                pullDownToRefresh();
            }
        });
        //2.列表布局
        mRecycleView.setOnLoadMoreListener(new SuperRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                pullUpToLoadMore();
            }
        });
        // The footer is added before the adapter is set, so it is present from the first layout.
        mRecycleView.addFooterView(mLoadMore.getView());
        mRecycleView.setLayoutManager(mLayoutManager);
        mRecycleView.setAdapter(mAdapter);
    }

    public void onViewCreatedBeforeSuper(View view, Bundle savedInstanceState) {
        mRefreshLayout = (SmartRefreshLayout) findViewById(com.chaozh.iReaderFree.R.id.refresh_layout);

        mRecycleWrapper = (ViewGroup) findViewById(com.chaozh.iReaderFree.R.id.recycler_wrapper);

        mRecycleView = (SuperRecyclerView) findViewById(com.chaozh.iReaderFree.R.id.recycler_view);

        // This runs after onCreate, so the adapter created there is replaced by a new one here.
        mAdapter = createAdapter();

        mRefreshHeader = createRefreshHeader();

        mLoadMore = createLoadMoreComponent();

        mEmptyPage = createEmptyPageComponent();

        mLayoutManager = createLayoutManager();

    }

    public abstract void bindDataToAdapter(D listData, boolean loadMore, boolean firstPage);

    public abstract void clickToLoadMore();

    public abstract void clickToRefresh();

    /**
     * Restores the position saved in onSaveInstanceState; missing keys default to 0, which means
     * the top. The cast requires createLayoutManager to return a LinearLayoutManager.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) mRecycleView.getLayoutManager();
            layoutManager.scrollToPositionWithOffset(
                    savedInstanceState.getInt("lastPos"),
                    savedInstanceState.getInt("scrollY"));
        }
    }

    public abstract void pullDownToRefresh();

    public abstract void pullUpToLoadMore();

    protected void setEnableLoadMore(boolean enable) {
        if (mRecycleView != null) {
            mRecycleView.setLoadMoreEnable(enable);
        }
    }

    protected void setEnableRefresh(boolean enable) {
        if (mRefreshLayout != null) {
            mRefreshLayout.setEnableRefresh(enable);
        }
    }


    /**
     * An error or loading page disables both pulling and loading more, so no gesture can start
     * while the full page is shown.
     */
    protected void showEmptyErrorView() {
        if (mEmptyPage != null) {
            mEmptyPage.onError();
            hideRecycleView();
        }
        setEnableRefresh(false);
        setEnableLoadMore(false);
    }

    protected void showEmptyLoadingView() {
        if (mEmptyPage != null) {
            mEmptyPage.onLoading();
            hideRecycleView();
        }
        setEnableRefresh(false);
        setEnableLoadMore(false);
    }

    /**
     * An empty result still allows pull-to-refresh, so the user can retry by pulling.
     */
    protected void showEmptyNoneView() {
        if (mEmptyPage != null) {
            mEmptyPage.onNone();
            hideRecycleView();
        }
        setEnableRefresh(true);
        setEnableLoadMore(false);
    }

    /**
     * Ends whichever indicator the failed request used. A list with no items shows the full error
     * page. Otherwise the list stays: a load-more failure turns the footer into its error state,
     * and a refresh failure shows a toast.
     */
    public void showErrorView(boolean loadMore) {
        if (loadMore) {
            finishLoadMore();
        } else {
            finishRefresh();
        }

        if (isEmptyPage()) {
            showEmptyErrorView();
        } else {
            hideEmptyView();
            if (loadMore) {
                showLoadMoreErrorView();
            } else {
                toastRefreshError();
            }
        }
    }

    /**
     * Ends the matching indicator, then either shows the empty page or binds the page and sets up
     * the footer.
     */
    public void showListView(D listData, boolean loadMore, boolean firstPage) {

        //是否隐藏 下拉刷新
        if (loadMore) {
            finishLoadMore();
        } else {
            finishRefresh();
        }

        if (isEmptyData(listData)) {
            showEmptyNoneView();
            // Data is bound even when empty, so the subclass sees every result, including a null
            // one.
            bindDataToAdapter(listData, loadMore, firstPage);
        } else {
            // Binding is skipped without an adapter, but refresh and load-more are still turned
            // back on.
            if (mAdapter != null) {
                bindDataToAdapter(listData, loadMore, firstPage);
                notifyDataSetChanged();
            }
            hideEmptyView();
            setEnableRefresh(true);
            // Load-more stays enabled only while the page says more exists; the footer then shows
            // loading, otherwise "no more".
            setEnableLoadMore(listData.hasMore());
            if (listData.hasMore()) {
                showLoadingMoreView();
            } else {
                showNoMoreView();
            }
        }
    }

    protected void showLoadMoreErrorView() {
        if (mLoadMore != null) {
            mLoadMore.onError();
        }
    }

    protected void showLoadingMoreView() {
        if (mLoadMore != null) {
            mLoadMore.onLoading();
        }
    }

    /**
     * Shows the full-page spinner while the list has no items; otherwise the footer shows loading.
     */
    public void showLoadingView() {
        if (isEmptyPage()) {
            showEmptyLoadingView();
        } else {
            showLoadingMoreView();
        }
    }

    protected void showNoMoreView() {
        if (mLoadMore != null) {
            mLoadMore.onNoMore();
        }
    }

    public void showRefreshView() {
        if (isEmptyPage()) {
            showEmptyLoadingView();
        } else {
            // With items already shown, only the header's refresh animation plays over the
            // existing list.
            mRefreshLayout.autoRefreshAnimationOnly();
        }
    }

    public void toastRefreshError() {
        PluginRely.showToast("加载失败，请稍后重试");
    }

    /**
     * Same as finishRefresh, but passes a delay to the refresh layout.
     */
    protected void finishRefresh(int delayed) {
        if (mRefreshLayout != null) {
            mRefreshLayout.finishRefresh(delayed);
        }
    }

    /**
     * Same guards as notifyItemChanged(int); the payload allows a partial rebind of one item.
     */
    public void notifyItemChanged(int index, Object payload) {
        if (mRecycleView != null && mRecycleView.getAdapter() != null && !mRecycleView.isComputingLayout()) {
            if (index < 0) {
                mRecycleView.getAdapter().notifyDataSetChanged();
            } else {
                mRecycleView.getAdapter().notifyItemChanged(index, payload);
            }
        }
    }
}
