/*
 * Wraps whatever adapter is set in a private FooterAdapter that appends the registered footer
 * views after the real rows. getAdapter unwraps it again, so callers only see their own adapter. A
 * scroll listener compares the last visible position with the row count and fires the load-more
 * callback once, raising mLoadingMore. The caller must lower that flag with setLoadingMore(false)
 * when the page arrives, or no further page is asked for. Load-more and first-position lookups
 * work only with a LinearLayoutManager.
 */
package com.torbedor.iReader.ui.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView with footer views after its rows, which asks for the next page when scrolled to its end (while
 * loading more is enabled and no load is under way).
 */
public class SuperRecyclerView extends RecyclerView {
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * Footers appear in list order, and a footer's index doubles as its offset in the footer
     * view-type range.
     */
    private final List<View> mFooters = new ArrayList<>();
    private OnLoadMoreListener mOnLoadMoreListener;
    private boolean mLoadMoreEnable;
    private boolean mLoadingMore;

    public SuperRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LayoutManager manager = getLayoutManager();
                // Example: 20 rows and 1 footer give 21 items, so the threshold is 21 - 1 - 1 = 19
                // and the call fires once position 19, the last real row, is visible. Other layout
                // managers never trigger it.
                if (mLoadMoreEnable && !mLoadingMore && mOnLoadMoreListener != null && manager instanceof LinearLayoutManager
                        && ((LinearLayoutManager) manager).findLastVisibleItemPosition() >= manager.getItemCount() - 1 - mFooters.size()) {
                    // The flag is set before the callback, so scrolls arriving during the load
                    // cannot ask for the same page twice.
                    mLoadingMore = true;
                    mOnLoadMoreListener.onLoadMore();
                }
            }
        });
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
    }

    public void setLoadMoreEnable(boolean enable) {
        mLoadMoreEnable = enable;
    }

    public void setLoadingMore(boolean loadingMore) {
        mLoadingMore = loadingMore;
    }

    public void addFooterView(View footer) {
        mFooters.add(footer);
    }

    public int getFirstVisiblePosition() {
        LayoutManager manager = getLayoutManager();
        // Returns NO_POSITION (-1) when no LinearLayoutManager is attached.
        return manager instanceof LinearLayoutManager ? ((LinearLayoutManager) manager).findFirstVisibleItemPosition() : NO_POSITION;
    }

    /** The adapter's rows, then the footers. */
    @Override
    public void setAdapter(Adapter adapter) {
        // null is passed through unwrapped, which clears the list.
        super.setAdapter(adapter == null ? null : new FooterAdapter(adapter));
    }

    /** The adapter given, without the footers. */
    @Override
    public Adapter getAdapter() {
        Adapter adapter = super.getAdapter();
        return adapter instanceof FooterAdapter ? ((FooterAdapter) adapter).mInner : adapter;
    }

    private class FooterAdapter extends Adapter<ViewHolder> {
        /**
         * Footer view types start at Integer.MIN_VALUE so they do not collide with the small
         * ordinary types of the inner adapter.
         */
        private static final int TYPE_FOOTER = Integer.MIN_VALUE;
        final Adapter<ViewHolder> mInner;

        @SuppressWarnings("unchecked")
        FooterAdapter(Adapter inner) {
            mInner = inner;
            // Inner positions equal outer positions because footers come after every row, so
            // changes are forwarded unshifted.
            inner.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int start, int count) {
                    notifyItemRangeChanged(start, count);
                }

                @Override
                public void onItemRangeChanged(int start, int count, Object payload) {
                    notifyItemRangeChanged(start, count, payload);
                }

                @Override
                public void onItemRangeInserted(int start, int count) {
                    notifyItemRangeInserted(start, count);
                }

                @Override
                public void onItemRangeRemoved(int start, int count) {
                    notifyItemRangeRemoved(start, count);
                }
            });
        }

        @Override
        public int getItemViewType(int position) {
            // Example with 3 rows: position 3 is footer 0 with type MIN_VALUE, and position 4 is
            // footer 1 with type MIN_VALUE + 1.
            return position < mInner.getItemCount() ? mInner.getItemViewType(position) : TYPE_FOOTER + position - mInner.getItemCount();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType >= TYPE_FOOTER && viewType < TYPE_FOOTER + mFooters.size()) {
                View footer = mFooters.get(viewType - TYPE_FOOTER);
                // A view can have only one parent, so a footer still attached from an earlier
                // holder is detached before it is reused.
                if (footer.getParent() != null) {
                    ((ViewGroup) footer.getParent()).removeView(footer);
                }
                return new ViewHolder(footer) {
                };
            }
            return mInner.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Footer holders get no binding; their views are shown exactly as given.
            if (position < mInner.getItemCount()) {
                mInner.onBindViewHolder(holder, position);
            }
        }

        @Override
        public int getItemCount() {
            return mInner.getItemCount() + mFooters.size();
        }
    }
}
