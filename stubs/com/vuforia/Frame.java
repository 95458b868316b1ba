// Stand-in for the AR engine's camera frame (not the real engine): the camera image of one update.
package com.vuforia;

public class Frame {
    private final Image mImage;

    Frame(Image image) {
        mImage = image;
    }

    public Image getImage() {
        return mImage;
    }
}
