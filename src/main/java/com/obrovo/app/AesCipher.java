/*
 * Encrypts text with AES in CBC mode with PKCS5 padding, under a key and IV built from strings,
 * and renders bytes as hex.
 */
package com.obrovo.app;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-CBC with PKCS5 padding under a 16-character key and IV.
 */
public class AesCipher {
    private final SecretKeySpec key;
    private final IvParameterSpec iv;

    public AesCipher(String key, String iv) {
        // The key string's bytes must number 16, 24 or 32, and the IV's 16, or cipher.init in
        // encrypt throws.
        this.key = new SecretKeySpec(key.getBytes(), "AES");
        this.iv = new IvParameterSpec(iv.getBytes());
    }

    public byte[] encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key, iv);
        return cipher.doFinal(text.getBytes("UTF-8"));
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Each signed byte prints as two lower-case digits, so -1 gives "ff" and 15 gives
            // "0f".
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
