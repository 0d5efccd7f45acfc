package com.torbedor.iReader.read.TtsNew.ui.fragment;

import com.torbedor.iReader.ui.fragment.base.BaseFragment;

/**
 * A screen the router names (plain: no content of its own yet).
 */
public class TTSPlayerFragment extends BaseFragment {
}
