// Stand-in for the AR engine's per-frame state (not the real engine): the camera frame and the
// targets tracked in it.
package com.vuforia;

import java.util.Collections;
import java.util.List;

public class State {
    private final Frame mFrame;
    private final ResultList<TrackableResult> mResults;

    State(Frame frame, ImageTarget tracked) {
        mFrame = frame;
        List<TrackableResult> results = tracked == null ? Collections.<TrackableResult>emptyList()
                : Collections.singletonList(new TrackableResult(tracked));
        mResults = new ResultList<>(results);
    }

    public Frame getFrame() {
        return mFrame;
    }

    public ResultList<TrackableResult> getTrackableResults() {
        return mResults;
    }
}
