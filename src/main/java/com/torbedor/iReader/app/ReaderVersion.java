/*
 * Compile-time constants, which Java inlines into the classes that read them.
 */
package com.torbedor.iReader.app;

/**
 * This build: its developer id and its type (3 is a release build).
 */
public class ReaderVersion {
    public static final int DEV_ID = 1;
    public static final int BUILD_TYPE = 1;
}
