package com.tapsdk.tapad.core;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.tapsdk.tapad.core";
  public static final String BUILD_TYPE = "release";
}
