/*
 * Gzip-compresses a byte array entirely in memory and returns the compressed bytes.
 */
package com.tm.sdk.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public final class FileUtil {

    private FileUtil() {
    }

    /**
     * Gzips the data, the codec the log and crash uploads declare.
     */
    public static byte[] compress(byte[] data) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(buffer);
        gzip.write(data);
        // Closing writes the gzip trailer. Reading the buffer before this would return incomplete
        // data.
        gzip.close();
        return buffer.toByteArray();
    }
}
