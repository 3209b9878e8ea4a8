/*
 * Hashes text or bytes with MD5 and renders the 16-byte digest as 32 lower-case hex characters;
 * null input gives null instead of throwing.
 */
package com.ixrovio.library.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as lower-case hex text.
 */
public class Md5Utils {

    private Md5Utils() {
    }

    public static String getMD5(String text) {
        // Encoding as UTF-8 keeps the hash of a string independent of the device's default
        // charset.
        return text == null ? null : getMD5(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String getMD5(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masking widens the signed byte to 0..255, so byte -1 becomes 255 and prints as
                // "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform is required to provide MD5, so this checked exception is
            // rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
