// Stand-in for the AR engine's camera image (not the real engine): RGB888 pixels, row by row.
package com.vuforia;

import java.nio.ByteBuffer;

public class Image {
    private final int mWidth;
    private final int mHeight;
    private final ByteBuffer mPixels;

    Image(int width, int height, ByteBuffer pixels) {
        mWidth = width;
        mHeight = height;
        mPixels = pixels;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    /** 3 bytes (R, G, B) per pixel; read with absolute gets, the buffer is shared by the frames. */
    public ByteBuffer getPixels() {
        return mPixels;
    }
}
