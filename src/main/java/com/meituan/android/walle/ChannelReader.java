/*
 * Finds the channel by working back from the end of the APK's ZIP structure. It locates the
 * end-of-central-directory record, reads the central directory's offset from it, checks the
 * signing block's footer just before that offset, then scans the block's id-value pairs for the
 * channel id. A missing record, a wrong magic, an absent pair or bad JSON each give a reader
 * holding null.
 */
package com.meituan.android.walle;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * The app's channel reader: the channel written into the installed APK's signing block (pair id 0x71777777, a JSON
 * object with "channel"). get(file).getChannel() is the channel, or null when the APK has none.
 */
public class ChannelReader {
    private static final int CHANNEL_ID = 0x71777777;
    private final String mChannel;

    private ChannelReader(String channel) {
        mChannel = channel;
    }

    public String getChannel() {
        return mChannel;
    }

    public static ChannelReader get(File apk) throws IOException {
        try (RandomAccessFile file = new RandomAccessFile(apk, "r")) {
            // the end of central directory record (no comment or a short one)
            long eocd = -1;
            // The scan starts at the last possible record start (the record's fixed size is 22
            // bytes) and allows a comment of up to 65535 bytes. ZIP fields are little-endian, so
            // reverseBytes corrects RandomAccessFile's big-endian reads.
            for (long at = file.length() - 22; at >= Math.max(0, file.length() - 22 - 65535); at--) {
                file.seek(at);
                if (Integer.reverseBytes(file.readInt()) == 0x06054b50) {
                    eocd = at;
                    break;
                }
            }
            if (eocd < 0) {
                return new ChannelReader(null);
            }
            // Offset 16 in the record holds the central directory's start as an unsigned 32-bit
            // value.
            file.seek(eocd + 16);
            long centralDir = Integer.toUnsignedLong(Integer.reverseBytes(file.readInt()));
            // the signing block ends with its size and the magic "APK Sig Block 42" before the central directory
            file.seek(centralDir - 24);
            long size = Long.reverseBytes(file.readLong());
            byte[] magic = new byte[16];
            file.readFully(magic);
            if (!"APK Sig Block 42".equals(new String(magic, StandardCharsets.US_ASCII))) {
                return new ChannelReader(null);
            }
            // The size leaves out its own leading 8 bytes, so the pairs take size - 24 bytes once
            // the trailing size and magic are removed; a size of 4096 leaves 4072 bytes of pairs.
            byte[] block = new byte[(int) (size - 24)];
            file.seek(centralDir - size); // past the block's leading size
            file.readFully(block);
            ByteBuffer pairs = ByteBuffer.wrap(block).order(ByteOrder.LITTLE_ENDIAN);
            while (pairs.remaining() >= 12) {
                // Each pair's 8-byte length counts the 4-byte id plus the value, so the value
                // takes length - 4 bytes.
                long length = pairs.getLong();
                int id = pairs.getInt();
                byte[] value = new byte[(int) length - 4];
                pairs.get(value);
                if (id == CHANNEL_ID) {
                    try {
                        return new ChannelReader(new org.json.JSONObject(new String(value, StandardCharsets.UTF_8)).optString("channel", null));
                    } catch (org.json.JSONException e) {
                        return new ChannelReader(null);
                    }
                }
            }
            return new ChannelReader(null);
        }
    }
}
