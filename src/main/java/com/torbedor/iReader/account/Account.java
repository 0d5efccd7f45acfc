/*
 * A process-wide holder of the current user name and session token. The request signer reads both,
 * and both stay null until they are set.
 */
package com.torbedor.iReader.account;

/**
 * The signed-in account: its user name and the session token ("kt") the app adds to its web addresses.
 */
public class Account {
    private static final Account sInstance = new Account();

    private String mUserName;
    private String mKtToken;

    public static Account getInstance() {
        return sInstance;
    }

    public void setUserName(String userName) {
        mUserName = userName;
    }

    public String getUserName() {
        return mUserName;
    }

    public String getKtToken() {
        return mKtToken;
    }

    public void setKtToken(String ktToken) {
        mKtToken = ktToken;
    }
}
