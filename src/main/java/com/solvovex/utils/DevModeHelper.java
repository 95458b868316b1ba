package com.solvovex.utils;

import java.lang.ref.WeakReference;

/**
 * Developer mode: when switched on, the scanner shows its record button for open-ended
 * recordings. It is off at every start.
 */
public class DevModeHelper {

    public interface DevModeCallback {
        void devModeEnabled();
    }

    private static final DevModeHelper INSTANCE = new DevModeHelper();

    private boolean devMode;
    // Weak, so a registered activity is not kept alive by this singleton.
    private WeakReference<DevModeCallback> mCallback = new WeakReference<>(null);

    public static DevModeHelper getInstance() {
        return INSTANCE;
    }

    public boolean isDevMode() {
        return devMode;
    }

    public void setDevModeCallback(DevModeCallback callback) {
        mCallback = new WeakReference<>(callback);
    }

    /** Switches dev mode on and tells the registered callback (call on the UI thread). */
    public void enableDevMode() {
        devMode = true;
        DevModeCallback callback = mCallback.get();
        if (callback != null) {
            callback.devModeEnabled();
        }
    }
}
