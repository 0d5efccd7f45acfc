package com.torbedor.iReader.ui.fragment;

import com.torbedor.iReader.ui.fragment.base.BaseFragment;

/**
 * Build placeholder: stands for src/main/java/.../WifiSendlistFragment.java while that file is listed in
 * build/not-in-build.txt, so the router's alias compiles. Deleted when the Wi-Fi transfer issue brings it in.
 */
public class WifiSendlistFragment extends BaseFragment {
}
