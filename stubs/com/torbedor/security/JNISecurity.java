package com.torbedor.security;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the app's native security library (a .so that can't be had): it signs with an HMAC-SHA256 keyed by
 * the edition, so each answer is computed from its input, and fills the signature headers.
 */
public class JNISecurity {
    public enum EDITION { DEJIAN }

    /** The signature of the bytes for the edition. */
    public static byte[] c(EDITION edition, byte[] data) {
        return hmac(edition.name().getBytes(StandardCharsets.UTF_8), data);
    }

    /** The hash of the bytes at the time; reserve gets X-SIG-Ver and X-SIG-Sec. */
    public static byte[] d(boolean edition, byte[] data, long timestamp, Map<String, String> reserve) {
        byte[] hash = hmac(ByteBuffer.allocate(Long.BYTES).putLong(timestamp).array(), data);
        reserve.put("X-SIG-Ver", edition ? "2" : "1");
        try {
            byte[] sec = MessageDigest.getInstance("SHA-256").digest(hash);
            StringBuilder hex = new StringBuilder();
            for (int i = 0; i < 8; i++) {
                hex.append(String.format("%02x", sec[i]));
            }
            reserve.put("X-SIG-Sec", hex.toString());
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        return hash;
    }

    private static byte[] hmac(byte[] key, byte[] data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
