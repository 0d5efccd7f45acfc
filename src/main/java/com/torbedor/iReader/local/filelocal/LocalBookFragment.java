package com.torbedor.iReader.local.filelocal;

import com.torbedor.iReader.ui.fragment.base.BaseFragment;

/**
 * A screen the router names; it has no content of its own.
 */
public class LocalBookFragment extends BaseFragment {
}
