/*
 * Base Activity that owns a CoverFragmentManager for screens stacked over its content, and routes
 * back presses and handler lookups to fragments. Back goes first to the top cover screen, then to
 * the front BaseFragment, and only then to the framework.
 */
package com.torbedor.iReader.app.ui;

import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.torbedor.iReader.app.IreaderApplication;

import com.torbedor.iReader.ui.fragment.base.BaseFragment;

/**
 * The base of the app's Activities: it keeps the screens shown over its content.
 */
public class ActivityBase extends AppCompatActivity {
    /**
     * Built with this Activity, so the manager can add fragments through its fragment manager and
     * can finish it.
     */
    private final CoverFragmentManager mCoverFragmentManager = new CoverFragmentManager(this);

    private final com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController mAlertDialogController =
            new com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController();

    public com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController getAlertDialogController() {
        return mAlertDialogController;
    }

    public CoverFragmentManager getCoverFragmentManager() {
        return mCoverFragmentManager;
    }

    /** The screen in front: the last screen added to this Activity. */
    private BaseFragment getFrontFragment() {
        BaseFragment front = null;
        // getFragments lists added fragments in order, so the last BaseFragment seen is the one
        // added most recently. Cover screens count too, since they are added the same way.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BaseFragment) {
                front = (BaseFragment) fragment;
            }
        }
        return front;
    }

    /** The handler of the screen in front, to which the app's messages go. */
    public Handler getHandler() {
        BaseFragment front = getFrontFragment();
        // With no BaseFragment present, messages fall back to the application's main-thread
        // handler.
        return front != null ? front.getHandler() : IreaderApplication.getInstance().getHandler();
    }

    /** Whether the content is laid out under a transparent status bar. */
    public boolean isTransparentStatusBarAble() {
        return false;
    }

    /** True for an Activity that has no content of its own and only hosts screens. */
    protected boolean isHostOnly() {
        return false;
    }

    @Override
    public void onBackPressed() {
        BaseFragment top = mCoverFragmentManager.getTopFragment();
        BaseFragment front = getFrontFragment();
        // A cover screen that does not consume back is closed. That close may in turn finish a
        // host-only Activity.
        if (top != null) {
            if (!top.onBackPress()) {
                mCoverFragmentManager.finishFragment(top);
            }
        } else if (front == null || !front.onBackPress()) {
            super.onBackPressed();
        }
    }
}
