package com.torbedor.app.vod.scene.data;

/**
 * The server's page of short-drama details.
 */
public class ShortPlayDetailResponsePage {

    /** One short drama and where the user is in it. */
    public static class ShortPlayItem {
        public int id;
        public String name;
        public int chapterCount;
        public int chapIndex;
        public long readPosition;

        public int id() {
            return id;
        }

        public String name() {
            return name;
        }

        public int chapterCount() {
            return chapterCount;
        }

        public int chapIndex() {
            return chapIndex;
        }

        public long readPosition() {
            return readPosition;
        }
    }
}
