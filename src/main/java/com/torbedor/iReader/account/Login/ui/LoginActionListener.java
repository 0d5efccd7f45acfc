/*
 * Callback carrying the login way the user tapped; LoginFragment forwards it to its presenter.
 */
package com.torbedor.iReader.account.Login.ui;

import com.torbedor.iReader.account.LoginType;

/**
 * Told which way of logging in the user picked.
 */
public interface LoginActionListener {
    void onLoginClick(LoginType type);
}
