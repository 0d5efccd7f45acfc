/*
 * Ways of logging in; LoginTypeHelper stores them by constant name.
 */
package com.torbedor.iReader.account;

/**
 * How the user logs in: the app's own account and password, WeChat, or a phone number.
 */
public enum LoginType {
    TorbedorId, ThirdPlatformWeixin, PlatformPhone
}
