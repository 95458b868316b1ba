package com.solvovex.utils;

import android.content.Context;
import android.view.OrientationEventListener;

/**
 * Watches how the device is held and reports 0 when it is turned to landscape and 90 for
 * portrait. It calls back once after init and then only when the orientation changes.
 */
public class OrientationHelper {

    public interface Callback {
        void onOrientationChanged(int rotation);
    }

    private Callback mCallback;
    private OrientationEventListener mListener;
    private int mRotation = -1;

    public OrientationHelper setCallback(Callback callback) {
        mCallback = callback;
        return this;
    }

    public void init(Context context) {
        deinit();
        mRotation = -1;
        mListener = new OrientationEventListener(context) {
            @Override
            public void onOrientationChanged(int degrees) {
                if (degrees == ORIENTATION_UNKNOWN) {
                    return;
                }
                // Turned 45-135 or 225-315 degrees from upright is landscape.
                int rotation = (degrees + 45) / 90 % 2 == 1 ? 0 : 90;
                if (rotation != mRotation) {
                    mRotation = rotation;
                    if (mCallback != null) {
                        mCallback.onOrientationChanged(rotation);
                    }
                }
            }
        };
        mListener.enable();
    }

    public void deinit() {
        if (mListener != null) {
            mListener.disable();
            mListener = null;
        }
    }
}
