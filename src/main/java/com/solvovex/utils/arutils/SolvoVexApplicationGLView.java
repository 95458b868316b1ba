package com.solvovex.utils.arutils;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;

import com.solvovex.ScreenRecorder.GLRecorder;

import java.io.File;

/**
 * The AR camera view: an OpenGL ES 2.0 surface that can also record what it draws into the clip
 * "solvovexClip.mp4" in the app's files dir (see GLRecorder).
 */
public class SolvoVexApplicationGLView extends GLSurfaceView {

    public interface ErrorCallback {
        void onError(Exception e);
    }

    public SolvoVexApplicationGLView(Context context) {
        super(context);
    }

    public void init(boolean translucent, int depth, int stencil) {
        // A translucent surface lets views behind the GL view show through.
        if (translucent) {
            getHolder().setFormat(PixelFormat.TRANSLUCENT);
        }
        setEGLContextClientVersion(2);
        setEGLConfigChooser(8, 8, 8, translucent ? 8 : 0, depth, stencil);
    }

    /** Recording starts with the next drawn frame; rotation (degrees) turns the clip on playback. */
    public void startRecording(int rotation, ErrorCallback callback) {
        GLRecorder.startRecording(new File(getContext().getFilesDir(), "solvovexClip.mp4"), rotation, callback);
    }

    public void stopRecording() {
        GLRecorder.stopRecording();
    }
}
