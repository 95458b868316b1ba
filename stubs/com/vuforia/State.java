// Stand-in for the AR engine's per-frame state (not the real engine): the camera frame and the
// targets tracked in it.
package com.vuforia;

public class State {
    private final Frame mFrame;
    private final ResultList<TrackableResult> mResults;

    State(Frame frame, ImageTarget tracked) {
        mFrame = frame;
        mResults = new ResultList<>(tracked == null ? null : new TrackableResult(tracked));
    }

    public Frame getFrame() {
        return mFrame;
    }

    public ResultList<TrackableResult> getTrackableResults() {
        return mResults;
    }
}
