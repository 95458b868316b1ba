/*
 * Stores boolean flags in one private SharedPreferences file; first run is one such flag, read
 * with a default of true.
 */
package com.solvovex.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Named flags kept in the app's shared preferences.
 */
public class PersistentUtils {

    /**
     * Changing this name or the keys makes stored flags unreadable, so the app would report a
     * first run again.
     */
    private static final String PREFS_NAME = "solvovex_prefs";
    private static final String KEY_FIRST_RUN = "pref_first_run";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** True until setFirstRun(context, false) has been stored. */
    public static boolean getFirstRun(Context context) {
        return prefs(context).getBoolean(KEY_FIRST_RUN, true);
    }

    public static void setFirstRun(Context context, boolean firstRun) {
        setBoolean(context, firstRun, KEY_FIRST_RUN);
    }

    public static void setBoolean(Context context, boolean value, String key) {
        // apply stores the value in memory at once and writes to disk in the background.
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
