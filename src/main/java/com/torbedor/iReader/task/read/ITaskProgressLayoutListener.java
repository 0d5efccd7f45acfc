/*
 * Lets a task manager drive any pill through these calls alone. ReadTaskProgressLayout implements
 * it, and its getView returns the pill itself for adding to a layout.
 */
package com.torbedor.iReader.task.read;

import android.view.View;

/**
 * A task pill a task manager drives: progress (0..10000), style, tips and the award animation.
 */
public interface ITaskProgressLayoutListener {
    void setOnProgressChangeListener(OnProgressChangeListener listener);

    void setProgress(int progress);

    void setStyleType(int type);

    void setTipsText(String text);

    void setTipsText(String text, int coinNum);

    void showRightArrowDrawable(boolean show);

    void startAwardAnim(int addCoin, int allCoin, int coinNum, boolean valueAddAnim);

    View getView();
}
