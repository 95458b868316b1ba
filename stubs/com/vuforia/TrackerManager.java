// Stand-in for the AR engine's tracker manager (not the real engine): holds the object tracker.
package com.vuforia;

public class TrackerManager {
    private static final TrackerManager INSTANCE = new TrackerManager();
    private volatile ObjectTracker mObjectTracker;

    public static TrackerManager getInstance() {
        return INSTANCE;
    }

    /** Creates a new tracker of the type (the object tracker is the only one); null for other types. */
    public Tracker initTracker(int type) {
        if (type != ObjectTracker.getClassType()) {
            return null;
        }
        deinitTracker(type);
        mObjectTracker = new ObjectTracker();
        return mObjectTracker;
    }

    public Tracker getTracker(int type) {
        return type == ObjectTracker.getClassType() ? mObjectTracker : null;
    }

    public boolean deinitTracker(int type) {
        if (type != ObjectTracker.getClassType() || mObjectTracker == null) {
            return false;
        }
        mObjectTracker.stop();
        mObjectTracker.getTargetFinder().deinit();
        mObjectTracker = null;
        return true;
    }
}
