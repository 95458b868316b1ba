// Stand-in for the AR engine's object tracker (not the real engine): tracks the image targets of its
// active datasets and the targets its cloud finder enabled, by the name of the picture the camera
// shows.
package com.vuforia;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ObjectTracker extends Tracker {
    private final TargetFinder mTargetFinder = new TargetFinder();
    private final List<DataSet> mActiveDataSets = new CopyOnWriteArrayList<>();

    ObjectTracker() {
    }

    public static int getClassType() {
        return 1;
    }

    public TargetFinder getTargetFinder() {
        return mTargetFinder;
    }

    public DataSet createDataSet() {
        return new DataSet();
    }

    public boolean activateDataSet(DataSet dataSet) {
        return dataSet != null && !mActiveDataSets.contains(dataSet) && mActiveDataSets.add(dataSet);
    }

    /** The target shown under this name, or null when not started or no target has the name. */
    ImageTarget track(String name) {
        if (!mStarted) {
            return null;
        }
        for (DataSet dataSet : mActiveDataSets) {
            ImageTarget target = dataSet.find(name);
            if (target != null) {
                return target;
            }
        }
        return mTargetFinder.findEnabled(name);
    }
}
