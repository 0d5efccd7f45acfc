/*
 * An immutable pair of ids: both fields are final and set only by the constructor.
 */
package u9;

/**
 * The answer to a chapter order.
 */
public class DrmUpdateResult {
    public final int bookId;
    public final int chapterId;

    public DrmUpdateResult(int bookId, int chapterId) {
        this.bookId = bookId;
        this.chapterId = chapterId;
    }
}
