package com.torbedor.iReader.ui.fragment.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

/**
 * The base of the app's screens: it hands its lifecycle to its presenter. A screen opened by the router is shown
 * over its Activity through the Activity's cover-fragment stack.
 */
public class BaseFragment<P extends FragmentPresenter> extends Fragment {
    public P mPresenter;
    /** The windows (menus, panels) this screen shows over its content. */
    public com.torbedor.iReader.ui.window.WindowControl mControl;
    private Handler mHandler;

    public void setPresenter(P presenter) {
        mPresenter = presenter;
    }

    /** This screen's handler: a message sent to it goes to {@link #handleMessage}. */
    public Handler getHandler() {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper(), this::handleMessage);
        }
        return mHandler;
    }

    /** Handles a message sent to this screen; one it does not handle goes on to the screen that holds it. */
    public boolean handleMessage(Message msg) {
        Fragment parent = getParentFragment();
        return parent instanceof BaseFragment && ((BaseFragment) parent).handleMessage(msg);
    }

    /** Back was pressed: true when this screen used it. */
    public boolean onBackPress() {
        return false;
    }

    /** The result of a screen this one opened for a result. */
    protected void onFragmentResult(int requestCode, int resultCode, Intent data) {
    }

    public View findViewById(int id) {
        return getView() == null ? null : getView().findViewById(id);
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
