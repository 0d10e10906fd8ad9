/*
 * Wraps one private SharedPreferences file behind static getters and putters. setContext must be
 * called before any of them, because the file is opened lazily from that Context on first use and
 * then cached; a later setContext does not replace the cached instance. Each write is committed on
 * its own, so it runs synchronously and reports success.
 */
package com.tm.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

public final class PreferenceUtils {
    private static String PREFERENCE_NAME = "matosdk_preference";
    private static SharedPreferences preferences = null;
    private static Context context = null;

    public static void setContext(Context context) {
        PreferenceUtils.context = context;
    }

    /**
     * A null context at the first call throws NullPointerException; after the first success the
     * same instance is reused for the rest of the process.
     */
    private static SharedPreferences getPreferences() {
        if (preferences == null) {
            preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        }
        return preferences;
    }

    /**
     * Getters return the default when the key is absent; a stored value of another type makes
     * SharedPreferences throw ClassCastException.
     */
    public static String getString(String key, String defaultValue) {
        return getPreferences().getString(key, defaultValue);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return getPreferences().getBoolean(key, defaultValue);
    }

    public static int getInt(String key, int defaultValue) {
        return getPreferences().getInt(key, defaultValue);
    }

    public static long getLong(String key, long defaultValue) {
        return getPreferences().getLong(key, defaultValue);
    }

    /**
     * commit() blocks the calling thread until the write is done and returns false if it fails;
     * each putter commits its own single-key edit.
     */
    public static boolean putString(String key, String value) {
        SharedPreferences.Editor edit = getPreferences().edit();
        edit.putString(key, value);
        return edit.commit();
    }

    public static boolean putBoolean(String key, boolean value) {
        SharedPreferences.Editor edit = getPreferences().edit();
        edit.putBoolean(key, value);
        return edit.commit();
    }

    public static boolean putInt(String key, int value) {
        SharedPreferences.Editor edit = getPreferences().edit();
        edit.putInt(key, value);
        return edit.commit();
    }

    public static boolean putLong(String key, long value) {
        SharedPreferences.Editor edit = getPreferences().edit();
        edit.putLong(key, value);
        return edit.commit();
    }
}
