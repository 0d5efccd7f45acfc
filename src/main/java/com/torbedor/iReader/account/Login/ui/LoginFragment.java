/*
 * The login screen is a frame that holds the default login view, with the password form added
 * above it the first time it is asked for. Taps from both views come back through the listener
 * interfaces and go to the LoginPresenter built in the constructor. Back first hides a visible
 * form, and otherwise leaves the decision to the default view.
 */
package com.torbedor.iReader.account.Login.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torbedor.iReader.account.LoginType;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.LoginPresenter;

/**
 * The login screen: the default view (WeChat, phone, the agreement), and the account and password form that the
 * phone entry opens. Back goes from the form to the default view, whose retention sheet decides.
 */
public class LoginFragment extends BaseFragment<LoginPresenter> implements LoginActionListener, PasswordLoginListener, ForgetPasswordListener {
    private FrameLayout mRoot;
    private LoginViewDefaultWX mDefaultView;
    private LoginViewPassword mPasswordView;

    public LoginFragment() {
        // The presenter is set in the constructor, before onCreateView, because the default view
        // is handed mPresenter there.
        setPresenter(new LoginPresenter(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = new FrameLayout(inflater.getContext());
        mDefaultView = new LoginViewDefaultWX(inflater.getContext());
        mDefaultView.setPresenter(mPresenter);
        mDefaultView.setListener(this);
        // Each view creation clears the entry flag and zeroes the envelope state. Because of this,
        // onResume's onPageEntered reports the entry afresh, and no reward shows until onReward.
        mDefaultView.setPageEnteredFlag(false);
        mDefaultView.updateEnvelopeState(0, 0);
        mRoot.addView(mDefaultView);
        return mRoot;
    }

    @Override
    public void onResume() {
        super.onResume();
        mDefaultView.onPageEntered();
    }

    /** The server's login reward came: with one, the red-envelope variant shows it. */
    public void onReward(float month) {
        mDefaultView.updateEnvelopeState(month, month);
    }

    public void showPasswordForm() {
        // The form is built once and kept, so later calls only show it again. It is added last to
        // the frame, so it sits above the default view, and its white background hides the view
        // beneath.
        if (mPasswordView == null) {
            mPasswordView = new LoginViewPassword(getActivity());
            mPasswordView.setBackgroundColor(0xFFFFFFFF);
            mPasswordView.setLoginListener(this);
            mPasswordView.setForgetListener(this);
            mRoot.addView(mPasswordView);
        }
        mPasswordView.setVisibility(View.VISIBLE);
        mPasswordView.fillAccount(null);
    }

    @Override
    public void onLoginClick(LoginType type) {
        mPresenter.onLoginClick(type);
    }

    @Override
    public void onLogin(LoginType type, String account, String password) {
        mPresenter.login(type, account, password);
    }

    @Override
    public void onForgetPassword() {
        mPresenter.onForgetPassword();
    }

    @Override
    public boolean onBackPress() {
        // The form is only hidden, never removed, so the next showPasswordForm reuses it.
        if (mPasswordView != null && mPasswordView.getVisibility() == View.VISIBLE) {
            mPasswordView.setVisibility(View.GONE);
            return true;
        }
        return mDefaultView.handleBackPressed();
    }

    public LoginViewDefaultWX getDefaultView() {
        return mDefaultView;
    }
}
