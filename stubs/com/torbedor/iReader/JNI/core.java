/**
 * STAND-IN for the static helpers of the app's native text layout engine (a renderer, which can't be had here).
 * It only builds and reads position strings; it lays out and draws nothing.
 */
package com.torbedor.iReader.JNI;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Position strings of the stand-in engine: {@code "<chapterIndex>:<charOffsetInChapter>"}, e.g. {@code "3:1200"}.
 * A well-formed string is exactly two non-negative decimal integers (ASCII digits, each fitting an int) joined by
 * one colon, with nothing around them.
 */
public final class core {

    private static final Pattern POSITION = Pattern.compile("(\\d+):(\\d+)");

    private core() {
    }

    /**
     * Builds a position string.
     *
     * @param chapterIndex the chapter, clamped to at least 0
     * @param offset the character offset in the chapter, clamped to at least 0
     * @param unused ignored
     * @return {@code "<chapterIndex>:<offset>"}
     */
    public static String createPosition(int chapterIndex, int offset, boolean unused) {
        return Math.max(0, chapterIndex) + ":" + Math.max(0, offset);
    }

    /**
     * Reads the chapter index of a position string.
     *
     * @param position a position string
     * @return the chapter index, or -1 for a null or malformed string
     */
    public static int parseChapter(String position) {
        return part(position, 1);
    }

    /**
     * Reads the character offset in the chapter of a position string.
     *
     * @param position a position string
     * @return the offset, or -1 for a null or malformed string
     */
    public static int parseOffset(String position) {
        return part(position, 2);
    }

    /** Number {@code group} of a well-formed position, or -1 (also when either number overflows an int). */
    private static int part(String position, int group) {
        if (position == null) {
            return -1;
        }
        Matcher matcher = POSITION.matcher(position);
        if (!matcher.matches()) {
            return -1;
        }
        try {
            Integer.parseInt(matcher.group(1));
            Integer.parseInt(matcher.group(2));
            return Integer.parseInt(matcher.group(group));
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
