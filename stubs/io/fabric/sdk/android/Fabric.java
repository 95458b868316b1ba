// Stand-in for the crash-reporting SDK's entry point (not the real library): starting it only
// records that it was started.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static volatile boolean initialized;

    public static void with(Context context, Kit... kits) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
