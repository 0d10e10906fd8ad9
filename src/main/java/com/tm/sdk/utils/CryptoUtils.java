/*
 * Provides MD5 hashing, plain Base64 encoding and an AES-CBC encrypt/decrypt pair. encrypt draws a
 * fresh 16-byte IV on each call, prepends it to the cipher output and Base64-encodes the whole
 * message. decrypt reverses these steps, taking the IV from the first 16 decoded bytes. Both build
 * their Cipher through one helper, so a given key string always maps to the same AES key.
 */
package com.tm.sdk.utils;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Hashing, encoding and the symmetric cipher that protects what the client and the server
 * exchange. Cipher text travels as Base64: a random IV followed by AES-CBC output, keyed by the MD5
 * of the key string.
 */
public final class CryptoUtils {
    private static final String CIPHER = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private CryptoUtils() {
    }

    /** MD5 hex of the text. */
    public static String hash(String text) {
        return HashUtils.md5String(text);
    }

    /** Base64 of the text's UTF-8 bytes, on one line. */
    public static String encode(String text) {
        return Base64.encodeToString(utf8(text), Base64.NO_WRAP);
    }

    public static String encrypt(String key, String text) throws GeneralSecurityException {
        byte[] iv = new byte[IV_LENGTH];
        // A new random IV per call means encrypting the same text twice gives different output.
        new SecureRandom().nextBytes(iv);
        byte[] sealed = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(utf8(text));
        // The layout is IV in bytes 0 to 15, then the cipher text. For example, a 5-byte text pads
        // to one 16-byte block, giving a 32-byte message.
        byte[] message = new byte[IV_LENGTH + sealed.length];
        System.arraycopy(iv, 0, message, 0, IV_LENGTH);
        System.arraycopy(sealed, 0, message, IV_LENGTH, sealed.length);
        return Base64.encodeToString(message, Base64.NO_WRAP);
    }

    /**
     * Throws on text that is not Base64, too short, or not sealed with this key.
     */
    public static String decrypt(String key, String text) throws GeneralSecurityException {
        byte[] message;
        try {
            message = Base64.decode(text, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new GeneralSecurityException("not base64", e);
        }
        // A message of exactly 16 bytes holds an IV but no cipher block, so it is refused along
        // with anything shorter.
        if (message.length <= IV_LENGTH) {
            throw new GeneralSecurityException("cipher text too short");
        }
        byte[] iv = new byte[IV_LENGTH];
        System.arraycopy(message, 0, iv, 0, IV_LENGTH);
        byte[] plain = cipher(Cipher.DECRYPT_MODE, key, iv)
                .doFinal(message, IV_LENGTH, message.length - IV_LENGTH);
        return new String(plain, UTF_8);
    }

    private static Cipher cipher(int mode, String key, byte[] iv) throws GeneralSecurityException {
        // MD5 always yields 16 bytes, so the key is AES-128 whatever the key string's length.
        byte[] keyBytes = MessageDigest.getInstance("MD5").digest(utf8(key));
        Cipher cipher = Cipher.getInstance(CIPHER);
        cipher.init(mode, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(iv));
        return cipher;
    }

    private static byte[] utf8(String text) {
        return text.getBytes(UTF_8);
    }
}
