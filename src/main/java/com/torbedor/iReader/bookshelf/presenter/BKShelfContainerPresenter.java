/*
 * Presenter bound to BKShelfContainerFragment; the constructor only passes the view up to
 * FragmentPresenter.
 */
package com.torbedor.iReader.bookshelf.presenter;

import com.torbedor.iReader.bookshelf.ui.BKShelfContainerFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

public class BKShelfContainerPresenter extends FragmentPresenter<BKShelfContainerFragment> {
    public BKShelfContainerPresenter(BKShelfContainerFragment view) {
        super(view);
    }
}
