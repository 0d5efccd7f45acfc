/*
 * Receives PendantManager results for the library fragment: a loaded pendant, which may be null,
 * is handed to TransformPendantRunnable through the application's handler, and a failure only
 * clears the manager's loading flag.
 */
package com.torbedor.iReader.ui.fragment;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.ui.fetcher.PendantInfo;
import com.torbedor.iReader.ui.fetcher.PendantManager;

class ToolbarPendantListener implements PendantManager.PendantListener {

    final BookLibraryFragment fragment;

    ToolbarPendantListener(BookLibraryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPendantLoaded(final PendantInfo pendant) {
        IreaderApplication.getInstance().getHandler().post(new TransformPendantRunnable(this, pendant));
    }

    @Override
    public void onFail(int errorCode, String message) {
        PendantManager.getInstance().setLoading(false);
    }
}
