/*
 * Callback from the password form with the login way, account and password; LoginFragment hands
 * them to the presenter.
 */
package com.torbedor.iReader.account.Login.ui;

import com.torbedor.iReader.account.LoginType;

/**
 * Told to log in with an account and its password.
 */
public interface PasswordLoginListener {
    void onLogin(LoginType type, String account, String password);
}
