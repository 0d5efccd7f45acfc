/*
 * Base for the screen presenters: it holds the fragment it drives and offers empty lifecycle hooks
 * for subclasses to override. Callbacks that may arrive late check isViewAttached before they
 * touch the fragment.
 */
package com.torbedor.iReader.ui.presenter;

import android.os.Bundle;
import android.view.View;

import com.torbedor.iReader.ui.fragment.base.BaseFragment;

/**
 * The logic behind a {@link BaseFragment}, which hands it the fragment's lifecycle.
 */
public class FragmentPresenter<V extends BaseFragment> {
    private final V mView;

    public FragmentPresenter(V view) {
        mView = view;
    }

    public V getView() {
        return mView;
    }

    public boolean isViewAttached() {
        // Both must hold: the fragment must still be added and must still have an activity.
        return mView.isAdded() && mView.getActivity() != null;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onDestroy() {
    }

    public void onDestroyView() {
    }
}
