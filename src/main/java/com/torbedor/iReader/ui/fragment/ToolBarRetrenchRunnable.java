/*
 * Moves the library toolbar between its normal and collapsed positions with a 400 ms decelerating
 * animation of the Y translation. The fragment's mToolBarRetrench holds the wanted state and
 * mToolBarRetrenchAnimator the single current animator. Both listeners read retrench from this
 * runnable.
 */
package com.torbedor.iReader.ui.fragment;

import android.animation.ValueAnimator;
import android.view.animation.DecelerateInterpolator;

class ToolBarRetrenchRunnable implements Runnable {

    final BookLibraryFragment fragment;
    final boolean             retrench;

    ToolBarRetrenchRunnable(BookLibraryFragment fragment, boolean retrench) {
        this.fragment = fragment;
        this.retrench = retrench;
    }

    @Override
    public void run() {
        // 状态不需要改变
        if (fragment.mToolBarRetrench == retrench) {
            return;
        }
        // 保存新状态
        fragment.mToolBarRetrench = retrench;

        // 正在播放动画，需要取消
        if (fragment.mToolBarRetrenchAnimator != null && fragment.mToolBarRetrenchAnimator.isRunning()) {
            // Listeners are removed before cancel because cancel also fires onAnimationEnd, which
            // would otherwise apply the old direction's final view states.
            fragment.mToolBarRetrenchAnimator.removeAllListeners();
            fragment.mToolBarRetrenchAnimator.removeAllUpdateListeners();
            fragment.mToolBarRetrenchAnimator.cancel();
        }
        // Starting from the current translation lets a reversal continue smoothly: with a 120px
        // search layout stopped at -60, expanding animates -60 to 0.
        fragment.mToolBarRetrenchAnimator = ValueAnimator.ofFloat(fragment.mTabView.getTranslationY(), retrench ? -fragment.mSearchLayout.getHeight() : 0);
        // 更新时改变Y轴位置
        // 更新Alpha
        fragment.mToolBarRetrenchAnimator.addUpdateListener(new ToolBarRetrenchUpdateListener(this));
        // 动画开始和完成时
        fragment.mToolBarRetrenchAnimator.addListener(new ToolBarRetrenchAnimatorListener(this));
        fragment.mToolBarRetrenchAnimator.setInterpolator(new DecelerateInterpolator());
        fragment.mToolBarRetrenchAnimator.setDuration(400);
        fragment.mToolBarRetrenchAnimator.start();
    }
}
