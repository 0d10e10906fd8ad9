/*
 * Wraps the static PreferenceUtils store. The constructor hands it the Context, after which the
 * long and boolean accessors read and write through it. Each instance also owns one AuthConfig,
 * whose token and object it exposes without touching preferences itself.
 */
package com.tm.sdk.proxy;

import android.content.Context;

import com.tm.sdk.diagnostics.AuthConfig;
import com.tm.sdk.utils.PreferenceUtils;

/**
 * The SDK's preferences, with the authorization session kept in them.
 */
public final class PreferenceStore {
    private final AuthConfig session = new AuthConfig();

    public PreferenceStore(Context context) {
        // Every accessor below goes through the static PreferenceUtils, so this call must come
        // before any of them.
        PreferenceUtils.setContext(context);
    }

    public final long getLong(String key, long defaultValue) {
        return PreferenceUtils.getLong(key, defaultValue);
    }

    public final void putLong(String key, long value) {
        PreferenceUtils.putLong(key, value);
    }

    /** The session's user token, or "". */
    public final String getToken() {
        return session.getToken();
    }

    public final AuthConfig getSession() {
        return session;
    }

    public final void setLogcatRecording(boolean recording) {
        PreferenceUtils.putBoolean("logcatRecording", recording);
    }
}
