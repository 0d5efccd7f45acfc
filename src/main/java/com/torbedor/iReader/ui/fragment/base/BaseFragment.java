package com.torbedor.iReader.ui.fragment.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

/**
 * The base of the app's screens: it hands its lifecycle to its presenter. A screen opened by the router is shown
 * over its Activity through the Activity's cover-fragment stack.
 */
public class BaseFragment<P extends FragmentPresenter> extends Fragment {
    protected P mPresenter;

    public void setPresenter(P presenter) {
        mPresenter = presenter;
    }

    protected String getFragmentScreenName() {
        return getClass().getSimpleName();
    }

    protected String getFragmentTitle() {
        return "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mPresenter != null) {
            mPresenter.onCreate(savedInstanceState);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mPresenter != null) {
            mPresenter.onViewCreated(view, savedInstanceState);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.onDestroy();
        }
    }

    /** Closes this screen. */
    public void finish() {
        Activity activity = getActivity();
        if (activity instanceof ActivityBase) {
            ((ActivityBase) activity).getCoverFragmentManager().finishFragment(this);
        } else if (activity != null) {
            activity.finish();
        }
    }
}
