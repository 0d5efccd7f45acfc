/**
 * STAND-IN for the app's native text layout engine (a renderer reached through JNI, which can't be had here).
 * It opens a plain-text book, splits it into chapters and pages, keeps the reading position and answers the
 * app's calls; it draws nothing.
 */
package com.torbedor.iReader.JNI;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * The stand-in reading engine. A book is a list of chapters, each cut into pages of at most {@link #PAGE_CHARS}
 * characters; the current place is a chapter and a page in it. Positions are the strings of {@link core}
 * ({@code "<chapterIndex>:<charOffsetInChapter>"}). Chapters may be locked (fee chapters): their pages show the
 * fee page, so their text is not given out. Without an open book the getters answer -1 for indexes, 0 for counts,
 * "" for the page text and null for the position, and the moves do nothing.
 */
public class UICore {

    /** The most characters a page holds. */
    public static final int PAGE_CHARS = 600;

    /** A line that starts a chapter, e.g. "第十二章 归来" (any Unicode white space before it). */
    private static final Pattern HEADING = Pattern.compile(
            "^\\s*第[0-9一二三四五六七八九十百千零〇两]+[章节回卷].*$", Pattern.UNICODE_CHARACTER_CLASS);

    /** Name of the chapter made of the text before the first heading. */
    private static final String PREFACE_NAME = "序";

    /** What the engine tells its user. */
    public interface Listener {

        /** The current page changed or must be redrawn. */
        void onPageChanged();

        /** The current page is in a locked (fee) chapter. */
        void onChapterLocked(int chapterIndex);
    }

    /** One chapter: its name, its text and where its pages start (always at least one page). */
    private static final class Chapter {
        final String name;
        final String text;
        final int[] pageStarts;

        Chapter(String name, String text) {
            this.name = name;
            this.text = text;
            this.pageStarts = cutPages(text);
        }

        int pageCount() {
            return pageStarts.length;
        }

        int pageStart(int page) {
            return pageStarts[page];
        }

        int pageEnd(int page) {
            return page + 1 < pageStarts.length ? pageStarts[page + 1] : text.length();
        }

        /** The page holding {@code offset} (already within [0, text length]); the end of text is on the last page. */
        int pageOf(int offset) {
            for (int i = pageStarts.length - 1; i > 0; i--) {
                if (offset >= pageStarts[i]) {
                    return i;
                }
            }
            return 0;
        }
    }

    private final Set<Integer> lockedChapters = new HashSet<Integer>();
    private List<Chapter> chapters = new ArrayList<Chapter>();
    private int chapterIndex = -1;
    private int pageIndex = -1;
    private Listener listener;
    private int effectMode;
    private boolean autoScrolling;
    private boolean lastDownloadSuccess;

    /** Makes an engine with no book open. */
    public UICore() {
    }

    /** Sets who is told of page changes and locked chapters (null: nobody). */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Opens a plain-text book (UTF-8, or GBK when UTF-8 decoding gives replacement characters) and goes to
     * {@code position} when it is valid in the book, else to the start.
     *
     * @param path the book file
     * @param position where to go, may be null
     * @return false, with no book open afterwards, when the file is missing, unreadable or holds no text
     */
    public boolean openBook(String path, String position) {
        chapters = new ArrayList<Chapter>();
        chapterIndex = -1;
        pageIndex = -1;
        if (path == null) {
            return false;
        }
        File file = new File(path);
        String text;
        try {
            text = decode(Files.readAllBytes(file.toPath()));
        } catch (IOException | RuntimeException e) {
            return false;
        }
        if (isBlank(text)) {
            return false;
        }
        chapters = splitChapters(text, baseName(file.getName()));
        if (!moveTo(position)) {
            chapterIndex = 0;
            pageIndex = 0;
        }
        notifyPage();
        return true;
    }

    /** How many chapters the open book has (0 without a book). */
    public int getChapterCount() {
        return chapters.size();
    }

    /** The name of chapter {@code index}, or null when it is out of range. */
    public String getChapterName(int index) {
        return index >= 0 && index < chapters.size() ? chapters.get(index).name : null;
    }

    /** The current chapter's index (-1 without a book). */
    public int getChapIndexCur() {
        return chapterIndex;
    }

    /** The current page's index within its chapter, from 0 (-1 without a book). */
    public int getPageIndexCur() {
        return pageIndex;
    }

    /** How many pages the current chapter has (0 without a book). */
    public int getPageCountCur() {
        return hasBook() ? current().pageCount() : 0;
    }

    /** The text of the current page; "" without a book or when the current chapter is locked. */
    public String getPageText() {
        if (!hasBook() || isChapterLocked(chapterIndex)) {
            return "";
        }
        Chapter c = current();
        return c.text.substring(c.pageStart(pageIndex), c.pageEnd(pageIndex));
    }

    /** The position of the current page's first character (null without a book). */
    public String getPosition() {
        return hasBook() ? core.createPosition(chapterIndex, current().pageStart(pageIndex), false) : null;
    }

    /** Turns to the next page, into the next chapter's first page when needed; nothing at the end of the book. */
    public void onNextPage(int x, int y) {
        if (!hasBook()) {
            return;
        }
        if (pageIndex + 1 < current().pageCount()) {
            pageIndex++;
        } else if (chapterIndex + 1 < chapters.size()) {
            chapterIndex++;
            pageIndex = 0;
        } else {
            return;
        }
        notifyPage();
    }

    /** Turns to the previous page, into the previous chapter's last page when needed; nothing at the start. */
    public void onPrevPage(int x, int y) {
        if (!hasBook()) {
            return;
        }
        if (pageIndex > 0) {
            pageIndex--;
        } else if (chapterIndex > 0) {
            chapterIndex--;
            pageIndex = current().pageCount() - 1;
        } else {
            return;
        }
        notifyPage();
    }

    /** Goes to the first page of chapter {@code index}; an index out of range is ignored. */
    public void onGotoChap(int index) {
        if (index < 0 || index >= chapters.size()) {
            return;
        }
        chapterIndex = index;
        pageIndex = 0;
        notifyPage();
    }

    /**
     * Goes to the page holding {@code position} (its offset clamped into the chapter).
     *
     * @return false, with nothing changed, for an invalid position
     */
    public boolean onGotoPosition(String position) {
        if (!moveTo(position)) {
            return false;
        }
        notifyPage();
        return true;
    }

    /** Whether {@code position} is on the current page (for an empty page: exactly at its start). */
    public boolean isPositionInCurPage(String position) {
        if (!hasBook() || core.parseChapter(position) != chapterIndex) {
            return false;
        }
        int offset = core.parseOffset(position);
        Chapter c = current();
        int start = c.pageStart(pageIndex);
        int end = c.pageEnd(pageIndex);
        return start == end ? offset == start : offset >= start && offset < end;
    }

    /** Replaces the set of locked (fee) chapters; null clears it. */
    public void setLockedChapters(Collection<Integer> chapters) {
        lockedChapters.clear();
        if (chapters != null) {
            for (Integer i : chapters) {
                if (i != null) {
                    lockedChapters.add(i);
                }
            }
        }
    }

    /** Unlocks chapter {@code index}. */
    public void unlockChapter(int index) {
        lockedChapters.remove(index);
    }

    /** Whether chapter {@code index} is locked. */
    public boolean isChapterLocked(int index) {
        return lockedChapters.contains(index);
    }

    /** Whether the current page shows the fee page, i.e. the current chapter is locked. */
    public boolean isHtmlFeePageCur() {
        return hasBook() && isChapterLocked(chapterIndex);
    }

    /** The page-turn effect (0 by default). */
    public int getcurrentEffectMode() {
        return effectMode;
    }

    /** Sets the page-turn effect; it is only kept. */
    public void setEffectMode(int mode) {
        effectMode = mode;
    }

    /** Always false: one page at a time on a phone. */
    public boolean isTwoPage() {
        return false;
    }

    /** Redraws the current page: tells the listener the page changed (nothing without a book). */
    public void onRefreshPage(boolean animate) {
        if (hasBook() && listener != null) {
            listener.onPageChanged();
        }
    }

    /** Starts scrolling automatically (only a flag here). */
    public void startAutoScroll() {
        autoScrolling = true;
    }

    /** Stops scrolling automatically. */
    public void onStopAutoScroll() {
        autoScrolling = false;
    }

    /** Whether automatic scrolling is on. */
    public boolean isAutoScrolling() {
        return autoScrolling;
    }

    /**
     * The current chapter's download finished: on success the chapter is unlocked and the page re-notified; on
     * failure nothing changes.
     */
    public void notifyDownLoadChapFinish(boolean success) {
        lastDownloadSuccess = success;
        if (!success || !hasBook()) {
            return;
        }
        unlockChapter(chapterIndex);
        if (listener != null) {
            listener.onPageChanged();
        }
    }

    private boolean hasBook() {
        return chapterIndex >= 0 && chapterIndex < chapters.size();
    }

    private Chapter current() {
        return chapters.get(chapterIndex);
    }

    /** Goes, without notifying, to the page holding a valid position; false (nothing changed) otherwise. */
    private boolean moveTo(String position) {
        int chapter = core.parseChapter(position);
        int offset = core.parseOffset(position);
        if (chapter < 0 || offset < 0 || chapter >= chapters.size()) {
            return false;
        }
        Chapter c = chapters.get(chapter);
        chapterIndex = chapter;
        pageIndex = c.pageOf(Math.min(offset, c.text.length()));
        return true;
    }

    /** Tells the listener the page changed and, when its chapter is locked, that too. */
    private void notifyPage() {
        Listener listener = this.listener;
        if (listener == null) {
            return;
        }
        listener.onPageChanged();
        if (isChapterLocked(chapterIndex)) {
            listener.onChapterLocked(chapterIndex);
        }
    }

    /** UTF-8, or GBK when UTF-8 gives replacement characters (and GBK is available); a leading BOM is dropped. */
    private static String decode(byte[] bytes) {
        String text = new String(bytes, StandardCharsets.UTF_8);
        if (text.indexOf('\uFFFD') >= 0 && Charset.isSupported("GBK")) {
            text = Charset.forName("GBK").decode(ByteBuffer.wrap(bytes)).toString();
        }
        if (text.startsWith("\uFEFF")) {
            text = text.substring(1);
        }
        return text;
    }

    /**
     * Splits the text at heading lines. Each chapter's text is the lines after its heading, line breaks kept (the
     * heading's own line break is not part of it); non-blank text before the first heading is chapter "序"; with no
     * heading the whole text is one chapter named {@code wholeName}.
     */
    private static List<Chapter> splitChapters(String text, String wholeName) {
        List<Chapter> result = new ArrayList<Chapter>();
        String name = null;
        int bodyStart = 0;
        int lineStart = 0;
        int n = text.length();
        while (lineStart < n) {
            int lineEnd = lineStart;
            while (lineEnd < n && text.charAt(lineEnd) != '\n' && text.charAt(lineEnd) != '\r') {
                lineEnd++;
            }
            int next = lineEnd;
            if (next < n && text.charAt(next) == '\r') {
                next++;
            }
            if (next < n && text.charAt(next) == '\n' && (next == lineEnd || text.charAt(lineEnd) == '\r')) {
                next++;
            }
            String line = text.substring(lineStart, lineEnd);
            if (HEADING.matcher(line).matches()) {
                String body = text.substring(bodyStart, lineStart);
                if (name != null) {
                    result.add(new Chapter(name, body));
                } else if (!isBlank(body)) {
                    result.add(new Chapter(PREFACE_NAME, body));
                }
                name = trim(line);
                bodyStart = next;
            }
            lineStart = next;
        }
        if (name == null) {
            result.add(new Chapter(wholeName, text));
        } else {
            result.add(new Chapter(name, text.substring(bodyStart)));
        }
        return result;
    }

    /** Starts of consecutive pages of at most PAGE_CHARS characters (a surrogate pair is never cut); one for "". */
    private static int[] cutPages(String text) {
        List<Integer> starts = new ArrayList<Integer>();
        int start = 0;
        do {
            starts.add(start);
            int end = Math.min(start + PAGE_CHARS, text.length());
            if (end < text.length() && end - 1 > start
                    && Character.isHighSurrogate(text.charAt(end - 1))
                    && Character.isLowSurrogate(text.charAt(end))) {
                end--;
            }
            start = end;
        } while (start < text.length());
        int[] result = new int[starts.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = starts.get(i);
        }
        return result;
    }

    /** The file name less its extension (a leading dot is not an extension). */
    private static String baseName(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot > 0 ? fileName.substring(0, dot) : fileName;
    }

    private static boolean isSpace(char c) {
        return Character.isWhitespace(c) || Character.isSpaceChar(c);
    }

    private static boolean isBlank(String s) {
        for (int i = 0; i < s.length(); i++) {
            if (!isSpace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /** Trims white space of any kind (including the ideographic space) from both ends. */
    private static String trim(String s) {
        int start = 0;
        int end = s.length();
        while (start < end && isSpace(s.charAt(start))) {
            start++;
        }
        while (end > start && isSpace(s.charAt(end - 1))) {
            end--;
        }
        return s.substring(start, end);
    }
}
