/*
 * Callback for the forgotten-password tap; LoginFragment implements it.
 */
package com.torbedor.iReader.account.Login.ui;

/**
 * Told that the user forgot the password.
 */
public interface ForgetPasswordListener {
    void onForgetPassword();
}
