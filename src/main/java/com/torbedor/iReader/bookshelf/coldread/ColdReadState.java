/*
 * A single flag shared across threads; volatile makes each write visible to other threads at once.
 */
package com.torbedor.iReader.bookshelf.coldread;

/**
 * The cold-read state of this run: whether the player page was shown.
 */
public class ColdReadState {
    public static volatile boolean playerPageResumed;
}
