/*
 * Sends the login screen's behaviour events to the event collection: a bare event for the
 * forgotten-password tap, and a login tap that carries the way of logging in as "type".
 */
package com.torbedor.iReader.account.Login.model;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

import java.util.HashMap;

/**
 * The login screen's events.
 */
public class LoginTrack {
    public static void trackForgetPasswordClick() {
        BEvent.event("login_forget_password");
    }

    /** type: the way of logging in ("1" the password form). */
    public static void trackLoginClick(String type) {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", type);
        BEvent.event("login_click", params);
    }
}
