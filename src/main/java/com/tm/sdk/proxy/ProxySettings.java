/*
 * Holds two separate helpers. A static one sets the JVM's HTTP and HTTPS proxy properties to one
 * host and port. An instance one writes a Base64-encoded string into PreferenceUtils.
 */
package com.tm.sdk.proxy;

import android.content.Context;

import com.tm.sdk.utils.CryptoUtils;
import com.tm.sdk.utils.PreferenceUtils;

/**
 * Points the app's own HTTP stack at the tunnel, and stores values the server sends.
 */
public final class ProxySettings {

    /**
     * Sets the process-wide HTTP and HTTPS proxy that URLConnection and the WebView read.
     */
    public static void apply(Context context, String host, int port) {
        // The context argument is not read. Both schemes get the same host, and the port is
        // written as decimal text.
        System.setProperty("http.proxyHost", host);
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("https.proxyHost", host);
        System.setProperty("https.proxyPort", String.valueOf(port));
    }

    /** Stores the value Base64-encoded through CryptoUtils. */
    public final void putEncryptedString(String key, String value) {
        PreferenceUtils.putString(key, CryptoUtils.encode(value));
    }
}
