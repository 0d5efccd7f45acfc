package com.torbedor.iReader.ui.fragment;

import com.torbedor.iReader.ui.fragment.base.BaseFragment;

/**
 * A screen the router names (plain: no content of its own yet).
 */
public class MessageListFragment extends BaseFragment {
}
