/*
 * Runs when a chapter reward fails and shows a failure toast; the chapter stays locked.
 */
package com.torbedor.iReader.read.ui;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.app.APP;

/**
 * The reward did not go through: the user is told, the chapter stays locked.
 */
class FeeRewardFailTask implements Runnable {
    final FeeRewardCallback callback;

    FeeRewardFailTask(FeeRewardCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // The toast is skipped once the fragment has left its activity.
        if (callback.fragment.getActivity() != null) {
            APP.showToast(R.string.reward_fail);
        }
    }
}
