/*
 * Stub: stands in for the obfuscated protobuf-lite coded output stream that MtunnelMessages is
 * written against. The writes and the static size functions hand on to CodedOutputStream.
 */
package com.google.a;

import com.google.protobuf.CodedOutputStream;

import java.io.IOException;

public final class d {
    private final CodedOutputStream output;

    d(CodedOutputStream output) {
        this.output = output;
    }

    public void a(int field, String value) throws IOException {
        output.writeString(field, value);
    }

    public void a(int field, int value) throws IOException {
        output.writeInt32(field, value);
    }

    public void a(int field, boolean value) throws IOException {
        output.writeBool(field, value);
    }

    /** Writes an enum by its number. */
    public void b(int field, int value) throws IOException {
        output.writeEnum(field, value);
    }

    public static int b(int field, String value) {
        return CodedOutputStream.computeStringSize(field, value);
    }

    public static int b(int field, boolean value) {
        return CodedOutputStream.computeBoolSize(field, value);
    }

    public static int c(int field, int value) {
        return CodedOutputStream.computeInt32Size(field, value);
    }

    public static int d(int field, int value) {
        return CodedOutputStream.computeEnumSize(field, value);
    }

    /** Size of an int32 without its tag. */
    public static int g(int value) {
        return CodedOutputStream.computeInt32SizeNoTag(value);
    }

    /** Size of a string without its tag, length prefix included. */
    public static int b(String value) {
        return CodedOutputStream.computeStringSizeNoTag(value);
    }
}
