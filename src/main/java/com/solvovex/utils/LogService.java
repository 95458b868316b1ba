package com.solvovex.utils;

import android.util.Log;

/**
 * The app's debug log.
 */
public class LogService {

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
