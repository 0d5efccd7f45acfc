package com.torbedor.iReader.plugin.bookdetail;

import com.torbedor.iReader.ui.fragment.base.BaseFragment;

/**
 * A screen the router names (plain: no content of its own yet).
 */
public class BookDetailFragment extends BaseFragment {
}
