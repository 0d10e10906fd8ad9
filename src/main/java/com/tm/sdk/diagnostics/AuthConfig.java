/*
 * Each accessor reads or writes one preference key through PreferenceUtils, so the object holds no
 * state and every instance sees the same values. Every value is stored as text, and a missing key
 * reads as an empty string. Only isTokenExpired and recordAuthFailure interpret what they store;
 * the rest pass values through unchanged.
 */
package com.tm.sdk.diagnostics;

import android.text.TextUtils;

import com.tm.sdk.utils.PreferenceUtils;

/**
 * The authorization session, kept in the SDK's preferences so it outlives the process: the user
 * token and its expiry, the account status, the times authorization failed and the configuration
 * the last successful authorization returned.
 */
public final class AuthConfig {
    private static final String KEY_TOKEN = "token";
    private static final String KEY_EXPIRED = "expired";
    private static final String KEY_STATUS = "status";
    private static final String KEY_ENABLE_WAP = "enableWap";
    private static final String KEY_ACTION_VERSION = "actionVersion";
    private static final String KEY_AUTH_FAIL_TIMES = "authFailTimes";
    private static final String KEY_CONFIGURATION = "configuration";

    public final String getToken() {
        return PreferenceUtils.getString(KEY_TOKEN, "");
    }

    public final void setToken(String token) {
        PreferenceUtils.putString(KEY_TOKEN, token);
    }

    /**
     * The expiry as epoch millis, in the text form the server sends.
     */
    public final void setExpired(String expired) {
        PreferenceUtils.putString(KEY_EXPIRED, expired);
    }

    /**
     * True once the expiry has passed. An expiry that is missing or not a number counts as
     * expired, so such a token is never sent.
     */
    public final boolean isTokenExpired() {
        try {
            // The comparison is <=, so an expiry equal to the current millis already counts as
            // expired; an empty value fails to parse and counts as expired too.
            return Long.parseLong(PreferenceUtils.getString(KEY_EXPIRED, "")) <= System.currentTimeMillis();
        } catch (NumberFormatException e) {
            return true;
        }
    }

    public final String getStatus() {
        return PreferenceUtils.getString(KEY_STATUS, "");
    }

    public final void setStatus(String status) {
        PreferenceUtils.putString(KEY_STATUS, status);
    }

    public final void setEnableWap(String enableWap) {
        PreferenceUtils.putString(KEY_ENABLE_WAP, enableWap);
    }

    public final String getActionVersion() {
        return PreferenceUtils.getString(KEY_ACTION_VERSION, "");
    }

    /**
     * Comma-separated epoch millis of the failed authorizations, oldest first.
     */
    public final String getAuthFailTimes() {
        return PreferenceUtils.getString(KEY_AUTH_FAIL_TIMES, "");
    }

    /**
     * Appends the current time. The reason (1 no answer, 2 refused) is not kept.
     */
    public final void recordAuthFailure(int reason) {
        String times = getAuthFailTimes();
        String now = String.valueOf(System.currentTimeMillis());
        // The first failure at time t stores "t", and a second at time u stores "t,u"; nothing
        // here trims the list.
        PreferenceUtils.putString(KEY_AUTH_FAIL_TIMES, TextUtils.isEmpty(times) ? now : times + "," + now);
    }

    public final void saveConfiguration(String configuration) {
        // Stored as given; MaaAgentImpl parses it with MaaConfig.parseJson at start and after each
        // successful authorization.
        PreferenceUtils.putString(KEY_CONFIGURATION, configuration);
    }

    /**
     * The configuration text saved by the last successful authorization, or "".
     */
    public final String getConfiguration() {
        return PreferenceUtils.getString(KEY_CONFIGURATION, "");
    }
}
