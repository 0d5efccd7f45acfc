/*
 * Adds the user name and the current time to a request's params in place, then adds "sign". The
 * sign is the MD5, in lowercase hex, of the key-sorted key=value& pairs followed by the session
 * token.
 */
package com.torbedor.iReader.account;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Adds the account to a request's params: the user, the time, and a signature (MD5 of the params in key order with
 * the session token) by which the server knows the request is this session's.
 */
public class AccountParamsSigner {
    public static void addSignParams(Map<String, String> params) {
        // String.valueOf turns a null user name into the text "null" instead of failing.
        params.put("usr", String.valueOf(Account.getInstance().getUserName()));
        params.put("timestamp", String.valueOf(System.currentTimeMillis()));
        StringBuilder text = new StringBuilder();
        // The sorted copy makes the text independent of the map's own order. For {b=2, a=1} plus
        // the added keys, the text reads a=1&b=2&timestamp=…&usr=…& before the token.
        for (Map.Entry<String, String> param : new TreeMap<>(params).entrySet()) {
            text.append(param.getKey()).append('=').append(param.getValue()).append('&');
        }
        text.append(Account.getInstance().getKtToken());
        try {
            StringBuilder sign = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8))) {
                // %02x keeps leading zeros, so each of the 16 digest bytes becomes two characters
                // and the sign is always 32 long.
                sign.append(String.format("%02x", b));
            }
            params.put("sign", sign.toString());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
