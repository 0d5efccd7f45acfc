/*
 * A ListFragment whose presenter fetches pages of messages and passes them to bindDataToAdapter.
 * That method keeps them in mMessages, the list the adapter reads by position. The first page
 * replaces what was shown and later pages are appended. Taps on the retry or load-more views show
 * a loading view before asking the presenter, while pull gestures ask it directly.
 */
package com.torbedor.iReader.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.ui.presenter.MessageListPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's messages, a page at a time from the server: pull down to refresh, scroll to the end for more.
 */
public class MessageListFragment extends ListFragment<MessageListPresenter.MessagePage, MessageListPresenter> {
    /**
     * The only store the adapter reads; only bindDataToAdapter changes it.
     */
    private final List<MessageListPresenter.Message> mMessages = new ArrayList<>();

    public MessageListFragment() {
        // Set in the constructor so that the presenter exists before BaseFragment.onCreate passes
        // it the lifecycle.
        setPresenter(new MessageListPresenter(this));
    }

    @Override
    protected String getFragmentTitle() {
        return getString(R.string.message_list_title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_message_list, container, false);
    }

    @Override
    public RecyclerView.Adapter createAdapter() {
        return new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // An empty anonymous subclass, because RecyclerView.ViewHolder is abstract; the
                // text views are looked up again on every bind.
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                MessageListPresenter.Message message = mMessages.get(position);
                ((TextView) holder.itemView.findViewById(R.id.message_title)).setText(message.title);
                ((TextView) holder.itemView.findViewById(R.id.message_content)).setText(message.content);
            }

            @Override
            public int getItemCount() {
                return mMessages.size();
            }
        };
    }

    @Override
    public void bindDataToAdapter(MessageListPresenter.MessagePage listData, boolean loadMore, boolean firstPage) {
        if (firstPage) {
            // Cleared even when the page has no list, so an empty first page empties the screen.
            mMessages.clear();
        }
        if (listData != null && listData.list != null) {
            mMessages.addAll(listData.list);
        }
    }

    @Override
    public void clickToLoadMore() {
        showLoadingMoreView();
        mPresenter.loadNextPage();
    }

    @Override
    public void clickToRefresh() {
        showLoadingView();
        mPresenter.loadFirstPage();
    }

    @Override
    public void pullDownToRefresh() {
        mPresenter.loadFirstPage();
    }

    @Override
    public void pullUpToLoadMore() {
        mPresenter.loadNextPage();
    }
}
