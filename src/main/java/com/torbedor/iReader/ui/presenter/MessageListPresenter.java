/*
 * Loads the message list page by page: on view creation it shows the refresh view and loads page
 * 1, and loadNextPage asks for one page past the last one that loaded. Each reply is parsed on the
 * channel's thread and handed to the fragment on the UI thread, either as a list or as an error,
 * together with whether it was a next-page load.
 */
package com.torbedor.iReader.ui.presenter;

import android.os.Bundle;
import android.view.View;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.JsonHelper;
import com.torbedor.iReader.ui.fragment.MessageListFragment;
import com.torbedor.iReader.ui.view.api.IListData;
import com.torbedor.net.HttpChannel;

import org.json.JSONObject;

import java.util.List;

/**
 * Fetches the message list page by page and tells the screen what to show.
 */
public class MessageListPresenter extends FragmentPresenter<MessageListFragment> {
    /** A page of messages, as the server sends it. */
    public static class MessagePage implements IListData {
        public List<Message> list;
        public boolean hasMore;

        @Override
        public boolean isEmpty() {
            // A null list counts as empty, the same as a list with no items.
            return list == null || list.isEmpty();
        }

        @Override
        public boolean hasMore() {
            return hasMore;
        }
    }

    public static class Message {
        public String title;
        public String content;
    }

    /**
     * The last page shown successfully; 0 until the first load succeeds. It moves only on success:
     * after page 2 loads it is 2, and if page 3 then fails it stays 2, so the next loadNextPage
     * asks for page 3 again.
     */
    private int mPage;

    public MessageListPresenter(MessageListFragment view) {
        super(view);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        getView().showRefreshView();
        loadFirstPage();
    }

    public void loadFirstPage() {
        load(1);
    }

    public void loadNextPage() {
        load(mPage + 1);
    }

    private void load(int page) {
        // Page 1 is a fresh load; any higher page is added to what is already shown.
        boolean loadMore = page > 1;
        new HttpChannel((channel, type, body) -> {
            MessagePage data = null;
            if (type == HttpChannel.EVENT_BODY) {
                try {
                    JSONObject json = new JSONObject((String) body);
                    // A reply whose "code" is missing or not 0 leaves data null, so the fragment
                    // shows an error.
                    if (json.optInt("code", -1) == 0) {
                        data = JsonHelper.fromJson(json.getString("body"), MessagePage.class);
                    }
                } catch (Exception e) {
                    // A malformed body or a "body" that cannot be mapped to MessagePage is treated
                    // as a failure.
                    data = null;
                }
            }
            MessagePage result = data;
            PluginRely.runOnUiThread(() -> {
                if (!isViewAttached()) {
                    return;
                }
                if (result == null) {
                    getView().showErrorView(loadMore);
                } else {
                    // The page number moves only on the UI thread, only after success and only
                    // while the fragment is attached.
                    mPage = page;
                    // The third argument is true only for page 1.
                    getView().showListView(result, loadMore, !loadMore);
                }
            });
        }).getUrlString(URL.appendURLParam(URL.URL_BASE_PHP + "/message/list?page=" + page));
    }
}
