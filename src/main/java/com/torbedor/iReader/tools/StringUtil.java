/*
 * Null-tolerant emptiness tests. isEmpty counts only null and zero length, so " " is not empty,
 * while isBlank also counts text that trims to nothing.
 */
package com.torbedor.iReader.tools;

public class StringUtil {
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /** True for null or only white space. */
    public static boolean isBlank(String str) {
        return str == null || str.trim().isEmpty();
    }
}
