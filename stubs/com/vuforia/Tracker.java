// Stand-in for the AR engine's tracker base (not the real engine): tracks only while started.
package com.vuforia;

public abstract class Tracker {
    volatile boolean mStarted;

    public boolean start() {
        mStarted = true;
        return true;
    }

    public void stop() {
        mStarted = false;
    }
}
