/*
 * An exception that carries only a message, the reason an image load failed.
 */
package com.torbedor.iReader.cache.base;

/**
 * Why an image did not load.
 */
public class ErrorVolley extends Exception {
    public ErrorVolley(String message) {
        super(message);
    }
}
