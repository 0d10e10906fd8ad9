/*
 * Hashes bytes into lowercase hex: MD5 always gives 32 digits, while CRC-32 gives up to 8 digits.
 * Both methods are stateless.
 */
package com.tm.sdk.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.CRC32;

public final class HashUtils {
    private static int NIBBLE_MASK = 15;
    private static int NIBBLE_SHIFT = 4;

    private HashUtils() {
    }

    /**
     * Encodes the text with the platform default charset first, so the same string can hash
     * differently where that charset differs.
     */
    public static String md5String(String text) {
        return md5Hex(text.getBytes());
    }

    /**
     * Splits each digest byte into its high then low nibble; >>> on a byte sign-extends first, so
     * the mask of 15 keeps only four bits, and byte 0xA7 (-89) becomes 'a' then '7'. Returns null
     * if MD5 is unavailable.
     */
    public static String md5Hex(byte[] data) {
        char[] hexDigits = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(data);
            byte[] digest = md5.digest();
            char[] hex = new char[(digest.length * 2)];
            int i = 0;
            for (byte b : digest) {
                hex[i++] = hexDigits[(b >>> NIBBLE_SHIFT) & NIBBLE_MASK];
                hex[i++] = hexDigits[b & NIBBLE_MASK];
            }
            return new String(hex);
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    /**
     * Long.toHexString drops leading zeros, so a checksum of 0x0000ABCD gives "abcd" rather than
     * eight digits.
     */
    public static String crc32Hex(byte[] data) {
        CRC32 crc32 = new CRC32();
        crc32.update(data);
        return Long.toHexString(crc32.getValue());
    }
}
