/**
 * STAND-IN for the video engine's Error (the real SDK can't be had here): an error code and description.
 */
package com.ss.ttvideoengine.utils;

/** An engine error: a code and a description. */
public class Error {

    private final int code;
    private final String description;

    public Error(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "Error{code=" + code + ", description=" + description + "}";
    }
}
