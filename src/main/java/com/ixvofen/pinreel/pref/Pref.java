/*
 * Static helpers read and write strings, ints and longs by key in the app's default
 * SharedPreferences. Booleans are stored as ints (1 for true, 0 for false), so a key written with
 * savePref(boolean) must be read with getBool. Int and long reads try the stored value first, then
 * DEFAULT_PREF, then the caller's fallback.
 */
package com.ixvofen.pinreel.pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Map;

public class Pref {

    /**
     * Cached on first use from the application context, so later calls reuse that one instance
     * whatever context they pass.
     */
    public static SharedPreferences preferences;
    /**
     * Consulted when a key is missing from storage; values must be Integer or Long to match the
     * casts in getInt and getLong.
     */
    final static Map<String, Object> DEFAULT_PREF = new HashMap<String, Object>() {{

    }};
    public static SharedPreferences getSharedPref(Context context) {
        if (preferences == null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        }
        return preferences;
    }

    public static boolean getBool(Context context, String key) {
        // Any stored value other than 1 yields false, including a missing key, which reads as 0.
        return getInt(context, key) == 1;
    }

    public static String getString(Context context, String key) {
        // A missing key returns the empty string, not null.
        return getSharedPref(context).getString(key, "");
    }

    public static int getInt(Context context, String key) {
        return getInt(context, key, 0);
    }

    public static Integer getInt(Context context, String key, Integer fallback) {
        SharedPreferences preferences = getSharedPref(context);
        if (preferences.contains(key)) {
            return preferences.getInt(key, 0);
        } else if (DEFAULT_PREF.containsKey(key)) {
            return (Integer) DEFAULT_PREF.get(key);
        }
        return fallback;
    }

    public static long getLong(Context context, String key) {
        return getLong(context, key, 0l);
    }

    public static Long getLong(Context context, String key, Long fallback) {
        SharedPreferences preferences = getSharedPref(context);
        if (preferences.contains(key)) {
            return preferences.getLong(key, 0l);
        } else if (DEFAULT_PREF.containsKey(key)) {
            return (Long) DEFAULT_PREF.get(key);
        }
        return fallback;
    }

    public static void savePref(Context context, boolean value, String key) {
        savePref(context, value ? 1 : 0, key);
    }

    public static void savePref(Context context, String value, String key) {
        SharedPreferences.Editor editor = getSharedPref(context).edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static void savePref(Context context, Integer value, String key) {
        SharedPreferences.Editor editor = getSharedPref(context).edit();
        // Passing null deletes the key, so later reads fall back to DEFAULT_PREF or the caller's
        // fallback.
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putInt(key, value);
        }
        editor.apply();
    }

    public static void savePref(Context context, Long value, String key) {
        SharedPreferences.Editor editor = getSharedPref(context).edit();
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putLong(key, value);
        }
        editor.apply();
    }

    public static void clearPref(Context context, String key) {
        SharedPreferences.Editor editor = getSharedPref(context).edit();
        editor.remove(key);
        editor.apply();
    }

}
