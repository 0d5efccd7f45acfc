package com.torbedor.iReader.cloud3.ui;

import com.torbedor.iReader.ui.fragment.base.BaseFragment;

/**
 * A screen the router names; it has no content of its own.
 */
public class BookNoteListFragment extends BaseFragment {
}
