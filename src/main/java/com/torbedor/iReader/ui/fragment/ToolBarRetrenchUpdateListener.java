/*
 * Applies each animation frame: the animated value is the shared Y offset for the tab and search
 * views, and the elapsed fraction drives their fades and the tab view's right shader.
 */
package com.torbedor.iReader.ui.fragment;

import android.animation.ValueAnimator;

import com.torbedor.iReader.tools.Util;

class ToolBarRetrenchUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    final ToolBarRetrenchRunnable runnable;

    ToolBarRetrenchUpdateListener(ToolBarRetrenchRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        Float translationY = (Float) animation.getAnimatedValue();
        runnable.fragment.mTabView.setTranslationY(translationY);
        runnable.fragment.mSearchView.setTranslationY(translationY);
        float fraction = animation.getAnimatedFraction();
        // Expanding at fraction 0.25 gives search view alpha 0.75, a shader of 75% of 100dp and
        // search bar alpha 0.25; collapsing runs the shader and search view alpha up instead.
        if (!runnable.retrench) {
            runnable.fragment.mSearchView.setAlpha(1 - fraction);
            runnable.fragment.mTabView.setRightTransparentShaderWidth((int) (Util.dipToPixel2(100) * (1 - fraction)));
            runnable.fragment.setSearchBarAlpha(fraction);
        } else {
            runnable.fragment.mTabView.setRightTransparentShaderWidth((int) (Util.dipToPixel2(100) * fraction));
            runnable.fragment.mSearchView.setAlpha(fraction);
        }
    }
}
