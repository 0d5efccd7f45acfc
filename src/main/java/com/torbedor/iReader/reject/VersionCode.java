/*
 * Carries one int value; with no @Retention it keeps the default CLASS retention, so reflection
 * cannot read it at runtime.
 */
package com.torbedor.iReader.reject;

import java.lang.annotation.Documented;

/**
 * Marks a member as added in the app version given.
 */
@Documented
public @interface VersionCode {
    int value();
}
