package com.ss.union.game.sdk.ad.client_bidding.constant;

/**
 * Stand-in for the game-ad SDK's client-bidding error codes; msg starts the message.
 */
public enum CBAdErrorCode {
    LOAD_ERROR(40001, "load error: ");

    public final int code;
    public final String msg;

    CBAdErrorCode(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
