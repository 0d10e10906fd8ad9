/*
 * Stub: stands in for the obfuscated protobuf-lite mutable message base that MtunnelMessages'
 * messages extend. Serialising hands on to protobuf-java's CodedOutputStream.
 */
package com.google.a;

import com.google.protobuf.CodedInputStream;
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
    protected final void assertMutable() {
        if (!mutable) {
            throw new UnsupportedOperationException("default instance is immutable");
        }
    }

    /** Whether all required fields are set. */
    public abstract boolean isInitialized();

    /** Serialised size in bytes. */
    public abstract int getSerializedSize();

    /** A new empty message of the same type. */
    public abstract g newMessageForType();

    public abstract void writeTo(CodedOutputStream output) throws IOException;

    public abstract void mergeFrom(CodedInputStream input) throws IOException;

    public final byte[] toByteArray() {
        byte[] result = new byte[getSerializedSize()];
        CodedOutputStream output = CodedOutputStream.newInstance(result);
        try {
            writeTo(output);
            output.checkNoSpaceLeft();
        } catch (IOException e) {
            throw new IllegalStateException("serialising to a byte array failed", e);
        }
        return result;
    }
}
