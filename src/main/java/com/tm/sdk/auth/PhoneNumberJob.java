/*
 * A holder that cannot be instantiated; its listener receives a result text or an error text.
 */
package com.tm.sdk.auth;

/**
 * Holds the listener type the speed test reports its chosen node through.
 */
public final class PhoneNumberJob {

    private PhoneNumberJob() {
    }

    public interface PhoneNumberListener {

        void onSuccess(String result);

        void onFailure(String error);
    }
}
