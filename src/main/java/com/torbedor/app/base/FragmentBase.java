package com.torbedor.app.base;

import com.torbedor.iReader.ui.fragment.base.BaseFragment;

/**
 * The base of the app modules' screens: a screen of the app, which its router can open.
 */
public class FragmentBase extends BaseFragment {
}
