/*
 * Stub: stands in for the obfuscated protobuf-lite enum base that MtunnelMessages' enums extend.
 */
package com.google.a;

public abstract class e {
    private final int number;

    /** The name is the enum's label in the schema; the wire carries only the number. */
    protected e(int number, String name) {
        this.number = number;
    }

    public final int getNumber() {
        return number;
    }

    /** The value for a wire number. */
    public abstract e findValueByNumber(int number);
}
