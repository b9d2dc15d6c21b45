/*
 * Reads and writes boolean and int settings in one private SharedPreferences file, opened by name
 * on each call, so keys of every type share one namespace.
 */
package com.brineria.gameworks_payment_java.utility;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The payment library's settings, kept in one SharedPreferences file.
 */
public class GlobalPreferences {

    private static final String PREFERENCES_NAME = "gameworks_payment_preferences";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, boolean value) {
        // apply() updates the in-memory values at once and writes the file in the background, so a
        // get right after a put already sees the new value.
        preferences(context).edit().putBoolean(key, value).apply();
    }

    public static void put(Context context, String key, int value) {
        preferences(context).edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return preferences(context).getBoolean(key, defaultValue);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return preferences(context).getInt(key, defaultValue);
    }
}
