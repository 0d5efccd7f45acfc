package com.torbedor.iReader.app.ui;

import androidx.appcompat.app.AppCompatActivity;

import com.torbedor.iReader.ui.fragment.base.BaseFragment;

/**
 * The base of the app's Activities: it keeps the screens shown over its content.
 */
public class ActivityBase extends AppCompatActivity {
    private final CoverFragmentManager mCoverFragmentManager = new CoverFragmentManager(this);

    public CoverFragmentManager getCoverFragmentManager() {
        return mCoverFragmentManager;
    }

    /** True for an Activity that has no content of its own and only hosts screens. */
    protected boolean isHostOnly() {
        return false;
    }

    @Override
    public void onBackPressed() {
        BaseFragment top = mCoverFragmentManager.getTopFragment();
        if (top != null) {
            mCoverFragmentManager.finishFragment(top);
        } else {
            super.onBackPressed();
        }
    }
}
