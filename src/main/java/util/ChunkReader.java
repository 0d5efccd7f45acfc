/*
 * Interface only. Unlike read, close declares no checked exception, so callers need no handling
 * around it.
 */
package util;

import java.io.IOException;

/**
 * Reads a chunk of a cached video, at offsets within the chunk.
 */
public interface ChunkReader {
    /** Reads into buffer from its start; the number of bytes read, or -1 when none can be. */
    int read(byte[] buffer, int offset, int length) throws IOException;

    void close();
}
