package com.solvovex.ScreenRecorder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.solvovex.utils.LogService;
import com.solvovex.utils.arutils.SolvoVexApplicationGLView;

import java.io.File;
import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGL10;

/**
 * Records what the GL view draws into an H.264 mp4: each frame is drawn a second time into the
 * input surface of a MediaCodec encoder (an EGL window surface sharing the view's context) and the
 * encoded stream goes to a MediaMuxer. All methods are synchronized, so a stop from another thread
 * never runs in the middle of a frame.
 */
public class GLRecorder {

    private static final String TAG = "GLRecorder";
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    private static File sFile;
    private static int sRotation;
    private static SolvoVexApplicationGLView.ErrorCallback sCallback;
    private static MediaCodec sEncoder;
    private static MediaMuxer sMuxer;
    private static int sTrack = -1;
    private static EGLDisplay sDisplay;
    private static EGLSurface sSurface;
    private static int sWidth, sHeight;

    /** Picks an RGBA8888 config with depth that the encoder's surface accepts (else any such config). */
    public static GLSurfaceView.EGLConfigChooser getEGLConfigChooser() {
        return (egl, display) -> {
            int[] attribs = {EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8,
                    EGL10.EGL_ALPHA_SIZE, 8, EGL10.EGL_DEPTH_SIZE, 16,
                    EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL_RECORDABLE_ANDROID, 1, EGL10.EGL_NONE};
            javax.microedition.khronos.egl.EGLConfig[] configs = new javax.microedition.khronos.egl.EGLConfig[1];
            int[] count = new int[1];
            for (int i = 0; i < 2; i++) {
                if (egl.eglChooseConfig(display, attribs, configs, 1, count) && count[0] > 0) {
                    return configs[0];
                }
                // Not recordable: recording then fails through the error callback, the view still works.
                attribs[attribs.length - 3] = EGL10.EGL_NONE;
            }
            throw new IllegalArgumentException("No RGBA8888 EGL config");
        };
    }

    /** Arms the recorder; the encoder is set up on the GL thread at the next recordFrame. */
    public static synchronized void startRecording(File file, int rotation, SolvoVexApplicationGLView.ErrorCallback callback) {
        release();
        sFile = file;
        sRotation = rotation;
        sCallback = callback;
    }

    /** Called by the renderer at the end of each frame on the GL thread; does nothing unless recording. */
    public static synchronized void recordFrame(Runnable redraw) {
        if (sFile == null) {
            return;
        }
        EGLDisplay display = EGL14.eglGetCurrentDisplay();
        EGLContext context = EGL14.eglGetCurrentContext();
        EGLSurface draw = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
        EGLSurface read = EGL14.eglGetCurrentSurface(EGL14.EGL_READ);
        try {
            if (sEncoder == null) {
                setUp(display, context, draw);
            }
            if (!EGL14.eglMakeCurrent(display, sSurface, sSurface, context)) {
                throw new IllegalStateException("eglMakeCurrent failed: " + EGL14.eglGetError());
            }
            GLES20.glViewport(0, 0, sWidth, sHeight);
            redraw.run();
            EGLExt.eglPresentationTimeANDROID(display, sSurface, System.nanoTime());
            EGL14.eglSwapBuffers(display, sSurface);
            EGL14.eglMakeCurrent(display, draw, read, context);
            drain(false);
        } catch (Exception e) {
            // The view's own surface must be current again before the encoder's is destroyed.
            EGL14.eglMakeCurrent(display, draw, read, context);
            fail(e);
        }
    }

    /** Ends the clip (writes the mp4 trailer); safe to call from any thread, also when not recording. */
    public static synchronized void stopRecording() {
        if (sFile == null) {
            return;
        }
        try {
            if (sEncoder != null) {
                sEncoder.signalEndOfInputStream();
                drain(true);
                sMuxer.stop();
            }
            LogService.log(TAG, "recording stopped: " + sFile);
            release();
        } catch (Exception e) {
            fail(e);
        }
    }

    private static void setUp(EGLDisplay display, EGLContext context, EGLSurface draw) throws Exception {
        sDisplay = display;
        int[] value = new int[1];
        EGL14.eglQuerySurface(display, draw, EGL14.EGL_WIDTH, value, 0);
        sWidth = value[0] & ~15;
        EGL14.eglQuerySurface(display, draw, EGL14.EGL_HEIGHT, value, 0);
        sHeight = value[0] & ~15;
        // The window surface needs the very config the shared context was made with.
        EGL14.eglQueryContext(display, context, EGL14.EGL_CONFIG_ID, value, 0);
        EGLConfig[] configs = new EGLConfig[1];
        EGL14.eglChooseConfig(display, new int[]{EGL14.EGL_CONFIG_ID, value[0], EGL14.EGL_NONE}, 0, configs, 0, 1, value, 0);

        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, sWidth, sHeight);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, sWidth * sHeight * 6);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        sEncoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        sEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        sSurface = EGL14.eglCreateWindowSurface(display, configs[0], sEncoder.createInputSurface(), new int[]{EGL14.EGL_NONE}, 0);
        if (sSurface == null || sSurface == EGL14.EGL_NO_SURFACE) {
            throw new IllegalStateException("eglCreateWindowSurface failed: " + EGL14.eglGetError());
        }
        sEncoder.start();
        sMuxer = new MediaMuxer(sFile.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        // Players turn the clip by this angle, so a clip recorded with the device upright plays upright.
        sMuxer.setOrientationHint(sRotation);
    }

    /** Moves encoded frames to the muxer; at the end waits for the encoder's end-of-stream. */
    private static void drain(boolean end) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int waits = 0;
        while (true) {
            int index = sEncoder.dequeueOutputBuffer(info, end ? 10000 : 0);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // At the end, gives the encoder up to 1 s to deliver its end-of-stream.
                if (!end || ++waits > 100) {
                    return;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                sTrack = sMuxer.addTrack(sEncoder.getOutputFormat());
                sMuxer.start();
            } else if (index >= 0) {
                ByteBuffer data = sEncoder.getOutputBuffer(index);
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0 && sTrack >= 0) {
                    sMuxer.writeSampleData(sTrack, data, info);
                }
                sEncoder.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }

    private static void fail(Exception e) {
        LogService.log(TAG, "recording failed: " + e);
        SolvoVexApplicationGLView.ErrorCallback callback = sCallback;
        release();
        if (callback != null) {
            callback.onError(e);
        }
    }

    /** Frees the encoder, muxer and surface, each on its own so one failure does not leak the others. */
    private static void release() {
        try {
            if (sEncoder != null) sEncoder.release();
        } catch (Exception ignored) {
        }
        try {
            if (sMuxer != null) sMuxer.release();
        } catch (Exception ignored) {
        }
        if (sSurface != null && sSurface != EGL14.EGL_NO_SURFACE) {
            EGL14.eglDestroySurface(sDisplay, sSurface);
        }
        sEncoder = null;
        sMuxer = null;
        sSurface = null;
        sDisplay = null;
        sTrack = -1;
        sFile = null;
        sCallback = null;
    }
}
