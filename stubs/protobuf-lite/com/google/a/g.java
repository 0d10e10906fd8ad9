/*
 * Stub: stands in for the obfuscated protobuf-lite mutable message base that MtunnelMessages'
 * messages extend. Serialising hands on to protobuf-java's CodedOutputStream.
 */
package com.google.a;

import com.google.protobuf.CodedOutputStream;

import java.io.IOException;

public abstract class g {
    private final boolean mutable;

    /** A shared default instance, which may not be changed. */
    protected g() {
        this.mutable = false;
    }

    /** A mutable message of the named type. */
    protected g(String typeName) {
        this.mutable = true;
    }

    /** The mutability check every setter and parse runs first. */
    protected final void a() {
        if (!mutable) {
            throw new UnsupportedOperationException("default instance is immutable");
        }
    }

    /** Whether all required fields are set. */
    public abstract boolean b();

    /** Serialised size in bytes. */
    public abstract int c();

    /** A new empty message of the same type. */
    public abstract g d();

    public abstract void a(d output) throws IOException;

    public abstract void a(c input) throws IOException;

    public final byte[] toByteArray() {
        byte[] result = new byte[c()];
        CodedOutputStream output = CodedOutputStream.newInstance(result);
        try {
            a(new d(output));
            output.checkNoSpaceLeft();
        } catch (IOException e) {
            throw new IllegalStateException("serialising to a byte array failed", e);
        }
        return result;
    }
}
