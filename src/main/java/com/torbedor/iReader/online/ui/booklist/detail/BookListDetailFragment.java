package com.torbedor.iReader.online.ui.booklist.detail;

import com.torbedor.iReader.ui.fragment.base.BaseFragment;

/**
 * A screen the router names; it has no content of its own.
 */
public class BookListDetailFragment extends BaseFragment {
}
