/*
 * Carries a numeric code with the message; MaaAgentImpl.init throws it with the tunnel's nonzero
 * startService result.
 */
package com.tm.sdk.diagnostics;

/**
 * A failed proxy start. Proxy.start returns the error code.
 */
public class ProxyException extends Exception {
    private final int errorCode;

    public ProxyException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public final int getErrorCode() {
        return errorCode;
    }
}
