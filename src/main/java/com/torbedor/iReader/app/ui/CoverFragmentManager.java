/*
 * Tracks cover screens in a list, in opening order, and adds or removes them in
 * android.R.id.content with immediate commits. The list decides which screen is on top, and the
 * fragment manager is changed in step with it.
 */
package com.torbedor.iReader.app.ui;

import android.graphics.Color;
import android.view.View;

import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The screens shown over an Activity's own content, last opened on top. Back closes the top one.
 */
public class CoverFragmentManager {
    private final ActivityBase mActivity;
    private final List<BaseFragment> mFragments = new ArrayList<>();

    /**
     * Package-private, so only classes in this package, such as ActivityBase, create one.
     */
    CoverFragmentManager(ActivityBase activity) {
        mActivity = activity;
    }

    public void startDyncFragmentForResult(BaseFragment fragment, int requestCode) {
        startDyncFragmentForResult(true, fragment, requestCode);
    }

    public void startDyncFragmentForResult(boolean isOpenWeb, BaseFragment fragment, int requestCode) {
        if (fragment == null) {
            return;
        }
        mFragments.add(fragment);
        // commitNow runs the transaction before returning, so the fragment's view can be read just
        // below. Allowing state loss lets this run after onSaveInstanceState too.
        mActivity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNowAllowingStateLoss();
        View view = fragment.getView();
        if (view != null) {
            // the screen covers what is under it, to the eye and to touches
            if (view.getBackground() == null) {
                // Only a screen with no background of its own gets the white fill.
                view.setBackgroundColor(Color.WHITE);
            }
            // Being clickable makes the view take touches, so they do not reach the content
            // underneath.
            view.setClickable(true);
        }
    }

    public BaseFragment getTopFragment() {
        return mFragments.isEmpty() ? null : mFragments.get(mFragments.size() - 1);
    }

    /** Closes the screen; an Activity that only hosts screens closes with its last one. */
    public void finishFragment(BaseFragment fragment) {
        // A screen not in the list, or one closed twice, is ignored.
        if (!mFragments.remove(fragment)) {
            return;
        }
        mActivity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNowAllowingStateLoss();
        // Only the removal of the last screen can finish a host-only Activity.
        if (mFragments.isEmpty() && mActivity.isHostOnly()) {
            mActivity.finish();
        }
    }

    /** Closes the screen as a back press does. */
    public void finishFragmentWithAnimation(BaseFragment fragment) {
        finishFragment(fragment);
    }
}
