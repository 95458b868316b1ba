package com.solvovex.utils.arutils.video;

import com.vuforia.Image;
import com.vuforia.State;

import java.nio.ByteBuffer;

/** Light level of the camera picture. */
public class BrightnessUtils {

    /** Average luminance (0-255, ITU-R BT.601 weights) of the frame's RGB888 camera image. */
    public static int getBrightnessFromFrame(State state) {
        Image image = state.getFrame().getImage();
        ByteBuffer rgb = image.getPixels();
        int pixels = image.getWidth() * image.getHeight();
        long sum = 0;
        for (int i = 0; i < pixels * 3; i += 3) {
            sum += 299 * (rgb.get(i) & 0xFF) + 587 * (rgb.get(i + 1) & 0xFF) + 114 * (rgb.get(i + 2) & 0xFF);
        }
        return pixels == 0 ? 0 : (int) (sum / 1000 / pixels);
    }
}
