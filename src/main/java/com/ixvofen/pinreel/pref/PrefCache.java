/*
 * Stores cached strings and longs in a separate private preferences file named after the package
 * with a _cache suffix. Because of that, clearAll wipes only cached entries and leaves the default
 * preferences used by Pref intact. Each method reopens that file by name rather than holding a
 * reference. The two getters return null and the two save methods do nothing when the context is
 * null.
 */
package com.ixvofen.pinreel.pref;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * saves key value pairs in shared preferences. intended for caching.
 */
public class PrefCache {

    public static String getString(Context context, String key) {
        if (context == null) {
            return null;
        }

        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName() + "_cache", Context.MODE_PRIVATE);
        // Returns null for a missing key, unlike Pref.getString, which returns an empty string.
        return preferences.getString(key, null);
    }

    public static void save(Context context, String value, String key) {
        if (context == null) {
            return;
        }

        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName() + "_cache", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static Long getLong(Context context, String key) {
        if (context == null) {
            return null;
        }

        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName() + "_cache", Context.MODE_PRIVATE);
        // A missing key yields 0, so null comes back only for a null context.
        return preferences.getLong(key, 0);
    }

    public static void save(Context context, Long value, String key) {
        if (context == null) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName() + "_cache", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static void clearAll(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName() + "_cache", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.apply();
    }

    public static void clear(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName() + "_cache", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key);
        editor.apply();
    }
}
