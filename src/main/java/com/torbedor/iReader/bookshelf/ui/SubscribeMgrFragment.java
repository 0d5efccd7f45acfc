package com.torbedor.iReader.bookshelf.ui;

import com.torbedor.iReader.ui.fragment.base.BaseFragment;

/**
 * A screen the router names (plain: no content of its own yet).
 */
public class SubscribeMgrFragment extends BaseFragment {
}
