/*
 * Encrypts and decrypts UTF-8 text with AES under a key that getCipher derives from the seed on
 * each call; the hex pair and the Base64 pair differ only in how cipher bytes become text, so each
 * reads back only its own output.
 */
package com.fenvozo.stovesdkcore.utils;

import android.util.Base64;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with a key made from the seed. encrypt/decrypt write hex text, encryptText/decryptText
 * Base64 text. Surrounding white space (a file's line end) is ignored when decrypting.
 */
public class StoveSimpleCrypto {

    public static String encrypt(String seed, String cleartext) throws Exception {
        byte[] result = getCipher(Cipher.ENCRYPT_MODE, seed).doFinal(cleartext.getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder();
        for (byte b : result) {
            // Two lowercase hex digits per byte, e.g. byte -1 gives ff, so the text is twice the
            // cipher length.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    public static String decrypt(String seed, String encrypted) throws Exception {
        String hex = encrypted.trim();
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return new String(getCipher(Cipher.DECRYPT_MODE, seed).doFinal(bytes), "UTF-8");
    }

    public static String encryptText(String seed, String cleartext) throws Exception {
        byte[] result = getCipher(Cipher.ENCRYPT_MODE, seed).doFinal(cleartext.getBytes("UTF-8"));
        return Base64.encodeToString(result, Base64.NO_WRAP);
    }

    public static String decryptText(String seed, String encrypted) throws Exception {
        byte[] bytes = Base64.decode(encrypted.trim(), Base64.NO_WRAP);
        return new String(getCipher(Cipher.DECRYPT_MODE, seed).doFinal(bytes), "UTF-8");
    }

    private static Cipher getCipher(int mode, String seed) throws Exception {
        // The key is the first 16 bytes of the seed's SHA-256 digest, so AES runs with a 128-bit
        // key.
        byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(seed.getBytes("UTF-8")), 16);
        // With no IV, equal seed and text always give equal output; padding fills whole 16-byte
        // blocks, e.g. 5 text bytes give 16 cipher bytes, 32 hex digits.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher;
    }
}
