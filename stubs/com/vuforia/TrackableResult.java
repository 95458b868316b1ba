// Stand-in for the AR engine's tracking result (not the real engine): a target tracked in a frame.
package com.vuforia;

public class TrackableResult {
    private final Trackable mTrackable;

    TrackableResult(Trackable trackable) {
        mTrackable = trackable;
    }

    public Trackable getTrackable() {
        return mTrackable;
    }
}
