/*
 * Reads and writes single values in one private SharedPreferences file named PrefManager, so keys
 * of every type share one namespace. Writes use apply, which updates the in-memory copy at once
 * and saves to disk in the background. A getter on a missing key returns a fixed default, and
 * reading a key stored with another type throws ClassCastException.
 */
package com.lormeno.videoplayer.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefHelper {

    public static void putString(Context context, String preference, String value) {
        SharedPreferences pref = context.getSharedPreferences("PrefManager", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(preference, value);
        editor.apply();
    }

    public static void putBoolean(Context context, String preference, boolean value) {
        SharedPreferences pref = context.getSharedPreferences("PrefManager", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(preference, value);
        editor.apply();
    }

    public static String getString(Context context, String preference) {
        SharedPreferences pref = context.getSharedPreferences("PrefManager", Context.MODE_PRIVATE);
        // A missing key reads as an empty string.
        return pref.getString(preference, "");
    }

    public static boolean getBoolean(Context context, String preference) {
        SharedPreferences pref = context.getSharedPreferences("PrefManager", Context.MODE_PRIVATE);
        // A missing key reads as true, so a flag counts as on until false is stored.
        return pref.getBoolean(preference, true);
    }

    public static void putInt(Context context, String preference, int value) {
        SharedPreferences pref = context.getSharedPreferences("PrefManager", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(preference, value);
        editor.apply();
    }

    public static int getInt(Context context, String preference) {
        SharedPreferences pref = context.getSharedPreferences("PrefManager", Context.MODE_PRIVATE);
        // A missing key reads as 0, which cannot be told apart from a stored 0.
        return pref.getInt(preference, 0);
    }

    public static void putLong(Context context, String preference, long value) {
        SharedPreferences pref = context.getSharedPreferences("PrefManager", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong(preference, value);
        editor.apply();
    }

    public static long getLong(Context context, String preference) {
        SharedPreferences pref = context.getSharedPreferences("PrefManager", Context.MODE_PRIVATE);
        // As with getInt, a missing key and a stored 0 both read as 0.
        return pref.getLong(preference, 0);
    }
}
