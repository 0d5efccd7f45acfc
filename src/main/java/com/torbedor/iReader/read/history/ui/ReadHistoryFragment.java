package com.torbedor.iReader.read.history.ui;

import com.torbedor.iReader.ui.fragment.base.BaseFragment;

/**
 * A screen the router names (plain: no content of its own yet).
 */
public class ReadHistoryFragment extends BaseFragment {
}
