/*
 * Sets the view states at both ends of the toolbar collapse animation that ToolBarRetrenchRunnable
 * starts, in step with ToolBarRetrenchUpdateListener's per-frame values.
 */
package com.torbedor.iReader.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.torbedor.iReader.tools.Util;

class ToolBarRetrenchAnimatorListener extends AnimatorListenerAdapter {

    final ToolBarRetrenchRunnable runnable;

    ToolBarRetrenchAnimatorListener(ToolBarRetrenchRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // Expanding ends with the search bar fully opaque, the compact search view gone and no
        // right shader; collapsing ends with a 100dp shader, matching the update listener's values
        // at fraction 1.
        if (!runnable.retrench) {
            runnable.fragment.setSearchBarAlpha(1);
            runnable.fragment.mSearchLayout.setVisibility(View.VISIBLE);
            runnable.fragment.mSearchView.setVisibility(View.GONE);
            runnable.fragment.mTabView.setRightTransparentShaderWidth(0);
        } else {
            runnable.fragment.mTabView.setRightTransparentShaderWidth(Util.dipToPixel2(100));
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);
        if (runnable.retrench) {
            // Collapsing swaps the full search layout for the compact search view at once.
            runnable.fragment.mSearchLayout.setVisibility(View.INVISIBLE);
            runnable.fragment.mSearchView.setVisibility(View.VISIBLE);
            runnable.fragment.mTabView.setRightTransparentShaderWidth(0);
        } else {
            // Expanding starts the search bar at alpha 0 so the update listener can fade it in.
            runnable.fragment.mSearchLayout.setVisibility(View.VISIBLE);
            runnable.fragment.mTabView.setRightTransparentShaderWidth(Util.dipToPixel2(100));
            runnable.fragment.setSearchBarAlpha(0);
        }
    }
}
