package com.torbedor.iReader.online.ui.booklist.detail;

import com.torbedor.iReader.ui.fragment.base.BaseFragment;

/**
 * A screen the router names (plain: no content of its own yet).
 */
public class BookListDetailFragment extends BaseFragment {
}
