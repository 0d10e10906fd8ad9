package com.albetor.android.matoid.service.mtunnel;

import android.util.Log;

public class CrashTest {
    private static final String TAG = "CrashTest";

    static {
        // Load failures are only logged; the class still initialises, and a later doCrash call
        // then throws UnsatisfiedLinkError.
        try {
            System.loadLibrary("crash");
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "Nativie library not found! Please copy libwsld.so into your project");
        } catch (Throwable ex) {
            Log.e(TAG, "Failed to load library libcrash.so : " + ex.getMessage());
        }
    }

    /**
     * native crash test entry
     * @return status code returned by the native library
     */
    public native int  doCrash();
}
