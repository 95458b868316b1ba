// Stand-in for the AR engine's camera (not the real engine). The camera "sees" the picture a caller
// points it at (showPicture; none = an empty mid-grey scene): the picture's pixels make each frame's
// image and its base name is the target it shows. While started it delivers a frame about 30 times
// a second on the main looper to the engine's update callback.
package com.vuforia;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class CameraDevice {

    public static final class CAMERA_DIRECTION {
        public static final int CAMERA_DIRECTION_DEFAULT = 0;
        public static final int CAMERA_DIRECTION_BACK = 1;
        public static final int CAMERA_DIRECTION_FRONT = 2;
    }

    public static final class FOCUS_MODE {
        public static final int FOCUS_MODE_CONTINUOUSAUTO = 2;
    }

    private static final long FRAME_INTERVAL_MS = 33;
    private static final CameraDevice INSTANCE = new CameraDevice();

    private boolean mOpen;
    private boolean mStarted;
    private Handler mHandler;
    private String mTargetName = "";
    private Image mImage = greyScene();

    private final Runnable mFrame = new Runnable() {
        @Override
        public void run() {
            if (!mStarted) {
                return;
            }
            ObjectTracker tracker = (ObjectTracker) TrackerManager.getInstance().getTracker(ObjectTracker.getClassType());
            ImageTarget target = tracker == null ? null : tracker.track(mTargetName);
            if (Vuforia.sCallback != null) {
                Vuforia.sCallback.onUpdate(new State(new Frame(mImage), target));
            }
            mHandler.postDelayed(this, FRAME_INTERVAL_MS);
        }
    };

    public static CameraDevice getInstance() {
        return INSTANCE;
    }

    /** Points the camera at a picture file (null: an empty mid-grey scene). */
    public void showPicture(File picture) {
        if (picture == null) {
            mTargetName = "";
            mImage = greyScene();
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(picture.getPath());
        if (bitmap == null) {
            throw new IllegalArgumentException("not a picture: " + picture);
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] argb = new int[w * h];
        bitmap.getPixels(argb, 0, w, 0, 0, w, h);
        ByteBuffer rgb = ByteBuffer.allocate(w * h * 3);
        for (int c : argb) {
            rgb.put((byte) (c >> 16)).put((byte) (c >> 8)).put((byte) c);
        }
        rgb.rewind();
        String name = picture.getName();
        mTargetName = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
        mImage = new Image(w, h, rgb);
    }

    String getTargetName() {
        return mTargetName;
    }

    private static Image greyScene() {
        byte[] grey = new byte[64 * 48 * 3];
        Arrays.fill(grey, (byte) 128);
        return new Image(64, 48, ByteBuffer.wrap(grey));
    }

    /** Opens the camera; fails without the CAMERA permission or before the engine is initialised. */
    public boolean init(int direction) {
        mOpen = Vuforia.sContext != null && Vuforia.sContext.checkPermission(Manifest.permission.CAMERA,
                Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
        return mOpen;
    }

    public boolean deinit() {
        stop();
        mOpen = false;
        return true;
    }

    public boolean start() {
        if (mOpen) {
            stop();
            mStarted = true;
            mHandler = new Handler(Looper.getMainLooper());
            mHandler.postDelayed(mFrame, FRAME_INTERVAL_MS);
        }
        return mOpen;
    }

    public boolean stop() {
        mStarted = false;
        if (mHandler != null) {
            mHandler.removeCallbacks(mFrame);
        }
        return mOpen;
    }

    /** Continuous autofocus is the stand-in camera's only mode. */
    public boolean setFocusMode(int mode) {
        return mOpen && mode == FOCUS_MODE.FOCUS_MODE_CONTINUOUSAUTO;
    }

    /** The torch can be switched while the camera is open (it does not light the picture). */
    public boolean setFlashTorchMode(boolean on) {
        return mOpen;
    }
}
