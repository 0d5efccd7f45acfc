/*
 * Plain mutable fields with no logic: an unset number stays 0 and an unset string stays null.
 */
package com.torbedor.iReader.read.ui.bean;

/**
 * The book or drama the app offers to continue at the next cold start, kept as JSON in PATH's cold-open file.
 */
public class ColdBook {
    public int bookId;
    public String bookName;
    public String readProgress;
    public int currentChapIndex;
    public String currentChapName;
    public int bookType;
}
