package com.torbedor.iReader.account;

/**
 * The signed-in account: its user name and the session token ("kt") the app adds to its web addresses.
 */
public class Account {
    private static final Account sInstance = new Account();

    private String mKtToken;

    public static Account getInstance() {
        return sInstance;
    }

    public String getKtToken() {
        return mKtToken;
    }

    public void setKtToken(String ktToken) {
        mKtToken = ktToken;
    }
}
