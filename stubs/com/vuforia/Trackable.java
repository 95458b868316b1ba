// Stand-in for the AR engine's trackable (not the real engine): something the camera can track.
package com.vuforia;

public abstract class Trackable {
    private final String mName;

    Trackable(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
