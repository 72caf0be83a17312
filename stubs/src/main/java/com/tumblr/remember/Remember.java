/*
 * Stand-in for the com.tumblr remember library (not served by any registry here): static
 * key-value storage kept in one named SharedPreferences file. Writes use apply(), so a later read
 * in the same process sees the value at once.
 */
package com.tumblr.remember;

import android.content.Context;
import android.content.SharedPreferences;

public final class Remember {

    private static SharedPreferences preferences;

    private Remember() {
    }

    public static void init(Context context, String prefsName) {
        preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public static void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public static String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public static void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public static long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public static void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
