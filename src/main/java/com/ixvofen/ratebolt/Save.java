/*
 * Saves and loads named int values in one private SharedPreferences file that all keys share.
 */
package com.ixvofen.ratebolt;

import android.content.Context;

/**
 * RateBolt's counters ("rate", "rateshowafter"), kept as ints in the library's own preferences
 * file. A counter that was never saved reads as 0.
 */
class Save {
    static final String PREFS = "ratebolt";

    public static void saveInt(int value, String key, Context context) {
        // apply() changes the in-memory copy at once and writes to disk later, so a loadInt right
        // after sees the new value.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }

    public static int loadInt(String key, Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(key, 0);
    }
}
