// Stand-in for the AR engine's 3-float vector (not the real engine).
package com.vuforia;

public class Vec3F {
    private final float[] mData = new float[3];

    public void setData(float[] data) {
        System.arraycopy(data, 0, mData, 0, 3);
    }
}
