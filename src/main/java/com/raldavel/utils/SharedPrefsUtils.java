package com.raldavel.utils;

import android.content.Context;

/**
 * Reads and writes the app's default shared preferences.
 */
public class SharedPrefsUtils {
    private static final String PREFS_NAME = "hover_prefs";

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }
}
