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
     * Encodes with the platform default charset before hashing.
     */
    public static String md5String(String str) {
        return md5Hex(str.getBytes());
    }

    /**
     * Returns 32 lowercase hex chars, high nibble first, or null if MD5 is unavailable.
     */
    public static String md5Hex(byte[] bArr) {
        char[] cArr = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        try {
            MessageDigest instance = MessageDigest.getInstance("MD5");
            instance.update(bArr);
            byte[] digest = instance.digest();
            char[] cArr2 = new char[(digest.length * 2)];
            int i = 0;
            for (byte b : digest) {
                int i2 = i + 1;
                // The masks drop the sign extension of the byte. (byte) 0xAB is -85, (-85 >>> 4) &
                // 15 = 10 and -85 & 15 = 11, giving "ab".
                cArr2[i] = cArr[(b >>> NIBBLE_SHIFT) & NIBBLE_MASK];
                i = i2 + 1;
                cArr2[i2] = cArr[b & NIBBLE_MASK];
            }
            return new String(cArr2);
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    /**
     * No zero padding, so the length varies from 1 to 8; a value of 0x0000abcd gives "abcd".
     */
    public static String crc32Hex(byte[] bArr) {
        CRC32 crc32 = new CRC32();
        crc32.update(bArr);
        return Long.toHexString(crc32.getValue());
    }
}
