/*
 * Base fragment for pager containers. It holds the root view, a Helper that exposes this
 * fragment's own handler, and an immersive check made through ActivityBase.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.os.Handler;
import android.view.ViewGroup;

import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

/**
 * The base of a screen whose content is a pager of pages.
 */
public class BaseBKShelfContainerFragment<P extends FragmentPresenter> extends BaseFragment<P> {
    protected ViewGroup mRootView;
    /** Holds the container's own handler (its getHandler() may hand out the current page's). */
    protected final Helper mHelper = new Helper();

    protected class Helper {
        public Handler getHandler() {
            // The qualified super call skips any getHandler override in subclasses and returns
            // BaseFragment's handler.
            return BaseBKShelfContainerFragment.super.getHandler();
        }
    }

    /** Whether the screen lies under a transparent status bar. */
    protected boolean getIsImmersive() {
        // False whenever the host is not an ActivityBase.
        return getActivity() instanceof ActivityBase && ((ActivityBase) getActivity()).isTransparentStatusBarAble();
    }

    /** One page is put in the place of another; the container's pager follows. */
    public void replaceFragment(BaseFragment oldF, BaseFragment newF) {
    }
}
