/*
 * Stub: stands in for the obfuscated protobuf-lite coded input stream that MtunnelMessages is
 * written against. Each member hands on to protobuf-java's CodedInputStream.
 */
package com.google.a;

import com.google.protobuf.CodedInputStream;

import java.io.IOException;
import java.io.InputStream;

public final class c {
    private final CodedInputStream input;

    private c(CodedInputStream input) {
        this.input = input;
    }

    public static c a(InputStream stream) {
        return new c(CodedInputStream.newInstance(stream));
    }

    /** Next tag, or 0 at the end of the message. */
    public int a() throws IOException {
        return input.readTag();
    }

    /** Skips the field of the given tag; false when the tag ends the message. */
    public boolean a(int tag) throws IOException {
        return input.skipField(tag);
    }

    public int f() throws IOException {
        return input.readInt32();
    }

    public boolean i() throws IOException {
        return input.readBool();
    }

    public String j() throws IOException {
        return input.readString();
    }

    public int m() throws IOException {
        return input.readEnum();
    }

    public int r() throws IOException {
        return input.readRawVarint32();
    }

    /** Pushes a byte limit and returns the previous one. */
    public int b(int byteLimit) throws IOException {
        return input.pushLimit(byteLimit);
    }

    public void c(int oldLimit) {
        input.popLimit(oldLimit);
    }

    public int u() {
        return input.getBytesUntilLimit();
    }
}
