/*
 * Holds the view it was made with, fixed for its whole life, and hands it out through getView.
 */
package com.torbedor.iReader.ui.presenter;

/**
 * The logic behind an Activity; the Activity hands it its lifecycle.
 */
public class BasePresenter<V> {
    private final V mView;

    public BasePresenter(V view) {
        mView = view;
    }

    public V getView() {
        return mView;
    }
}
