/*
 * The footer states a list drives while it loads pages; getView supplies the view that is added to
 * the list.
 */
package com.torbedor.iReader.ui.view.api;

import android.view.View;

/**
 * A list's footer: loading the next page, no more pages, or a failed load to tap again.
 */
public interface LoadMoreComponent {
    View getView();

    void onError();

    void onLoading();

    void onNoMore();
}
