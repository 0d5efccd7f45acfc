/*
 * Registers with the download manager in onCreate and unregisters in onDestroy, so it listens only
 * while the fragment lives. Each status is passed to the fragment only while the fragment has a
 * view.
 */
package com.torbedor.iReader.ui.presenter;

import android.os.Bundle;

import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.ui.fragment.ThemeDetailFragment;

/**
 * Hands the skin page the download's progress while the page lives.
 */
public class SkinDetailPresenter extends FragmentPresenter<ThemeDetailFragment> implements FileDownloadManager.OnDownloadStatusListener {
    public SkinDetailPresenter(ThemeDetailFragment view) {
        super(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        FileDownloadManager.getInstance().addListener(this);
    }

    @Override
    public void onDestroy() {
        FileDownloadManager.getInstance().removeListener(this);
    }

    @Override
    public void onDownloadStatus(com.torbedor.iReader.fileDownload.FileDownloadInfor infor) {
        // The fragment's own getView() is null before its view is created and after it is
        // destroyed, so statuses that arrive then are dropped.
        if (getView().getView() != null) {
            getView().onDownloadStatus(infor);
        }
    }
}
