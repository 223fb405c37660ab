/*
 * Wraps the default SharedPreferences behind static put and get overloads, chosen by the value's
 * type. Every write opens its own editor and applies it asynchronously.
 */
package com.ixvetix.ghanapost.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Static access to the app's default preferences. Arguments are always (context, value or
 * default, key); a null String value removes the key.
 */
public class AppSharedPreferences {

    private static SharedPreferences prefs(Context context) {
        // Using the application context means that any Context passed in reaches the same
        // preferences file.
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static void put(Context context, String value, String key) {
        if (value == null) {
            // After the key is removed, get returns whatever default the caller passes.
            prefs(context).edit().remove(key).apply();
        } else {
            prefs(context).edit().putString(key, value).apply();
        }
    }

    /**
     * Values keep their stored type, so reading an int key through the String get throws
     * ClassCastException.
     */
    public static void put(Context context, int value, String key) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void put(Context context, boolean value, String key) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static String get(Context context, String defaultValue, String key) {
        return prefs(context).getString(key, defaultValue);
    }

    public static int get(Context context, int defaultValue, String key) {
        return prefs(context).getInt(key, defaultValue);
    }

    public static boolean get(Context context, boolean defaultValue, String key) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public static void clearAll(Context context) {
        // Removes every key at once, including the profile, the last location and the pending
        // requests.
        prefs(context).edit().clear().apply();
    }
}
