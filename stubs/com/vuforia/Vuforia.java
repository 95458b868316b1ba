// Stand-in for the AR engine's entry point (not the real engine): engine init and the per-frame
// update callback that the stand-in camera (CameraDevice) feeds.
package com.vuforia;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Vuforia {

    /** Receives each camera frame's State on the main thread. */
    public interface UpdateCallback {
        void onUpdate(State state);
    }

    static Context sContext;
    static UpdateCallback sCallback;

    /** Starts the engine for the app; the camera, datasets and cloud recognition use its context. */
    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static void deinit() {
        sCallback = null;
    }

    /** The stand-in draws no camera image under the GL view, so no translucent surface is needed. */
    public static boolean requiresAlpha() {
        return false;
    }

    public static void registerCallback(UpdateCallback callback) {
        sCallback = callback;
    }

    static boolean hasNetwork() {
        ConnectivityManager cm = sContext == null ? null
                : (ConnectivityManager) sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
