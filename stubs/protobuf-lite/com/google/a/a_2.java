/*
 * Stub: stands in for the obfuscated callback type that a few jobs hold and never call.
 */
package com.google.a;

public interface a_2 {
}
