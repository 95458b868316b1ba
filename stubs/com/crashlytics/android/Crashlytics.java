// Stand-in for the crash-reporting kit (not the real library): log lines go to the Android log.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    public static void log(String message) {
        Log.d("Crashlytics", message);
    }
}
