/*
 * Builds a multipart/form-data request body entirely in memory and exposes it as a non-streaming
 * HttpEntity. Callers add text fields and byte or stream parts in order, all sharing one boundary;
 * the first getContentLength call appends the closing delimiter, after which writeTo and
 * getContent return the finished bytes. Because that delimiter is written only there, a body read
 * before getContentLength has run ends without it.
 */
package com.tm.sdk.auth;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;

final class MultipartEntity implements HttpEntity {

    /**
     * The same boundary goes into the body delimiters and the Content-Type header, so the two must
     * stay equal.
     */
    private String boundary = "---7d4a6d158c9";
    private ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private boolean closed = false;
    private boolean started = false;

    /**
     * The started flag writes the opening delimiter only for the first part; later parts rely on
     * the separator the previous part appended.
     */
    private void writeOpeningBoundary() {
        if (!started) {
            try {
                buffer.write(("--" + boundary + "\r\n").getBytes());
            } catch (IOException e) {
            }
        }

        started = true;
    }

    private void writeClosingBoundary() {
        // The closed flag makes repeated getContentLength calls append the final delimiter only
        // once.
        if (closed) return;

        try {
            buffer.write(("\r\n--" +
                    boundary + "--\r\n").getBytes());
        } catch (IOException e) {
        }

        closed = true;
    }

    /**
     * For key "a" and value "1", with boundary B, this appends "--B\r\n" (first part only), then
     * the name="a" disposition header, a blank line, "1" and "\r\n--B\r\n"; that trailing
     * separator always opens the next part. Bytes come from String.getBytes, so the platform
     * default charset applies.
     */
    public void addField(String key, String value) {
        writeOpeningBoundary();
        try {
            buffer.write(("Content-Disposition: form-data; name=\"" +
                    key + "\"\r\n\r\n").getBytes());
            buffer.write(value.getBytes());
            buffer.write(("\r\n--" + boundary + "\r\n").getBytes());
        } catch (IOException e) {
        }
    }

    public void addBytes(String variable, String filename,
                         byte data[], boolean last) {
        addBytesWithType(variable, filename, data,
                "application/octet-stream", last);
    }

    private void addStream(String variable, String filename,
                           InputStream input, boolean last) {
        addStreamWithType(variable, filename, input,
                "application/octet-stream", last);
    }

    /**
     * Copies the stream in 4096-byte chunks until read returns -1, and closes the stream in the
     * finally block whether or not copying succeeded.
     */
    private void addStreamWithType(String variable, String filename,
                                   InputStream input, String contentType, boolean last) {
        writeOpeningBoundary();

        try {
            String finalString = "Content-Type: " + contentType + "\r\n";

            byte[] headerStringBytes = ("Content-Disposition: form-data; name=\"" +
                    variable + "\"; filename=\"" + filename + "\"\r\n").getBytes();
            byte[] byteFinalString = finalString.getBytes();

            buffer.write(headerStringBytes);
            buffer.write(byteFinalString);
            buffer.write(("Content-Transfer-Encoding: binary\r\n\r\n").getBytes());

            byte[] data = new byte[4096];
            int nRead;

            while ((nRead = input.read(data)) != -1) {
                buffer.write(data, 0, nRead);
            }

            // When last is true no separator follows, leaving the delimiter from
            // writeClosingBoundary to end the body.
            if (!last)
                buffer.write(("\r\n--" +
                        boundary + "\r\n").getBytes());

            buffer.flush();
        } catch (IOException e) {
        } finally {
            try {
                input.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * If the file cannot be opened the exception is swallowed and no part is added.
     */
    private void addFile(String fieldName, File file, boolean last) {
        try {
            addStream(fieldName, file.getName(),
                    new FileInputStream(file), last);
        } catch (FileNotFoundException e) {
        }
    }

    private void addBytesWithType(String variable, String filename, byte data[],
                                  String contentType, boolean last) {
        writeOpeningBoundary();

        try {
            String finalString = "Content-Type: " + contentType + "\r\n";

            byte[] headerStringBytes = ("Content-Disposition: form-data; name=\"" +
                    variable + "\"; filename=\"" + filename + "\"\r\n").getBytes();
            byte[] byteFinalString = finalString.getBytes();

            buffer.write(headerStringBytes);
            buffer.write(byteFinalString);
            buffer.write(("Content-Transfer-Encoding: binary\r\n\r\n").getBytes());

            buffer.write(data);

            if (!last)
                buffer.write(("\r\n--" +
                        boundary + "\r\n").getBytes());

            buffer.flush();
        } catch (Exception e) {
        }
    }

    @Override
    public final long getContentLength() {

        writeClosingBoundary();

        // The length includes the closing delimiter just appended, so it matches what writeTo then
        // sends.
        return buffer.toByteArray().length;
    }

    @Override
    public final Header getContentType() {
        return new BasicHeader("Content-Type",
                "multipart/form-data; boundary=" + boundary);
    }

    @Override
    public final boolean isChunked() {
        return false;
    }

    @Override
    public final boolean isRepeatable() {
        return false;
    }

    @Override
    public final boolean isStreaming() {
        return false;
    }

    @Override
    public final void writeTo(OutputStream outOut) throws IOException {
        // Writes a copy of the current buffer; calling it again writes the same bytes again.
        outOut.write(buffer.toByteArray());
    }

    @Override
    public final Header getContentEncoding() {
        return null;
    }

    @Override
    public final void consumeContent() throws IOException,
            UnsupportedOperationException {
        // isStreaming always returns false, so this never throws.
        if (isStreaming()) {
            throw new UnsupportedOperationException(
                    "Streaming entity does not implement #consumeContent()");
        }
    }

    @Override
    public final InputStream getContent() throws IOException,
            UnsupportedOperationException {
        return new ByteArrayInputStream(buffer.toByteArray());
    }

}
