package com.ixrovio.library.crypt;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES encryption of texts (DES/ECB/PKCS5Padding; the key is the first 8 bytes of the key text).
 */
public class DesUtils {

    private DesUtils() {
    }

    /**
     * @return data encrypted with key, as Base64 text; null when encryption is impossible
     */
    public static String encrypt(String data, String key) {
        if (data == null || key == null) {
            return null;
        }
        try {
            DESKeySpec keySpec = new DESKeySpec(keyBytes(key));
            SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(keySpec);
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            return Base64.encode(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return null;
        }
    }

    /** DES needs at least 8 key bytes: short keys are padded with zeros. */
    private static byte[] keyBytes(String key) {
        byte[] bytes = key.getBytes(StandardCharsets.UTF_8);
        if (bytes.length >= 8) {
            return bytes;
        }
        byte[] padded = new byte[8];
        System.arraycopy(bytes, 0, padded, 0, bytes.length);
        return padded;
    }
}
