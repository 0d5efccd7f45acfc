/*
 * Hashes the address's UTF-8 bytes with MD5 and writes them out as hex, so equal addresses always
 * give the same name.
 */
package util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * A file name for an address: the hex MD5 of it.
 */
public class UrlHasher {
    public static String hash(String url) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8))) {
                // %02x pads each byte to two lowercase digits and prints negative bytes unsigned,
                // for example -1 as ff. The result is 32 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // When MD5 fails, the name is at most 8 hex digits of hashCode. A null url throws here
            // as well.
            return Integer.toHexString(url.hashCode());
        }
    }
}
