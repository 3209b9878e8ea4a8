package com.ixrovio.library.crypt;

/**
 * Standard Base64 (RFC 4648, with padding, no line breaks).
 */
public class Base64 {

    private Base64() {
    }

    public static String encode(byte[] source) {
        if (source == null) {
            return null;
        }
        return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
    }

    /**
     * @throws Base64DecoderException when source is not valid Base64
     */
    public static byte[] decode(String source) throws Base64DecoderException {
        if (source == null) {
            throw new Base64DecoderException("null input");
        }
        try {
            return android.util.Base64.decode(source, android.util.Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            throw new Base64DecoderException(e.getMessage());
        }
    }
}
