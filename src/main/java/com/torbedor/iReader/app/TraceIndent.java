/*
 * Builds an indent string: depth 3 gives six spaces, and a depth of zero or less gives an empty
 * string.
 */
package com.torbedor.iReader.app;

/**
 * The indentation {@link ColdLaunchTrace} puts before a section of the given depth: two spaces a level.
 */
public class TraceIndent {
    public static String indent(int depth) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < depth; i++) {
            builder.append("  ");
        }
        return builder.toString();
    }
}
