/*
 * The calls a login view takes from its presenter: the agreement checkbox state, and a page-entry
 * report that a flag keeps to once.
 */
package com.torbedor.iReader.account.Login.ui;

/**
 * A view of the login screen, as its presenter drives it.
 */
public interface LoginView {
    void setAgreeChecked(boolean checked);

    /** The page is shown: its entry is reported once. */
    void onPageEntered();

    /** Whether the page's entry was already reported. */
    void setPageEnteredFlag(boolean pageEntered);
}
