/*
 * Holds one service's access token and its expiry time in epoch milliseconds. Both are kept in
 * SPHelper as strings under two keys per service, "oauth_token_" and "oauth_expires_" followed by
 * the service name. save writes both keys, load reads them back into an instance, and isValid
 * decides whether the token can still be used.
 */
package com.torbedor.iReader.thirdplatform.oauth2;

import com.torbedor.iReader.DB.SPHelper;

/**
 * A note service's access token, kept after the user authorized the app; valid until it expires.
 */
public class OAuthToken {
    private final String mToken;
    private final long mExpiresAt;

    public OAuthToken(String token, long expiresAt) {
        mToken = token;
        mExpiresAt = expiresAt;
    }

    /** The token kept for the service, or null. */
    public static OAuthToken load(String service) {
        String token = SPHelper.getInstance().getString("oauth_token_" + service, null);
        // A missing expiry reads as "0", so that token is always expired. Text that is not a
        // number makes Long.parseLong throw NumberFormatException.
        return token == null ? null : new OAuthToken(token, Long.parseLong(SPHelper.getInstance().getString("oauth_expires_" + service, "0")));
    }

    /** Keeps the token the service gave when the user authorized the app. */
    public static void save(String service, String token, long expiresAt) {
        SPHelper.getInstance().setString("oauth_token_" + service, token);
        SPHelper.getInstance().setString("oauth_expires_" + service, String.valueOf(expiresAt));
    }

    public boolean isValid() {
        // At exactly the expiry millisecond the token already counts as invalid.
        return mToken != null && !mToken.isEmpty() && System.currentTimeMillis() < mExpiresAt;
    }

    public String getToken() {
        return mToken;
    }
}
