package com.solvovex.utils.arutils.video;

import android.app.Activity;
import android.media.MediaPlayer;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.solvovex.ScreenRecorder.GLRecorder;
import com.solvovex.activity.ScannerActivity;
import com.solvovex.data.LayerVector;
import com.solvovex.data.mixedlayers.TypedVideo3D;
import com.solvovex.interfaces.MediaBufferingUpdateListener;
import com.solvovex.utils.arutils.SolvoVexApplicationSession;
import com.solvovex.utils.arutils.Texture;
import com.vuforia.State;
import com.vuforia.Vec3F;

import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The scanner's GL renderer. On the GL thread it gives every video layer's player an external
 * texture to play into, updates the playing videos each frame and hands the frame to the recorder.
 * The content state the scanner sets (layers, fade-in, zoom, target size) is kept for drawing;
 * the drawing itself is a plain clear, since the engine stand-in shows no camera image.
 */
public class VideoPlaybackRenderer implements GLSurfaceView.Renderer, MediaBufferingUpdateListener {

    /** When content may show: blocked until loaded, then faded in over a duration unless noFading. */
    public static class FadeInHandler {
        private volatile boolean mBlockRendering;
        private volatile long mFadeStart = -1;
        private volatile long mFadeDuration;

        public void setBlockRendering(boolean block) {
            mBlockRendering = block;
        }

        public void startFadeInEffect(long durationMs, boolean noFading) {
            mFadeDuration = noFading ? 0 : durationMs;
            mFadeStart = System.currentTimeMillis();
            mBlockRendering = false;
        }

        public void endFadeInEffect() {
            mFadeStart = -1;
        }
    }

    private final SolvoVexApplicationSession mSession;
    private final VideoPlayerHelper[] mPlayers = new VideoPlayerHelper[ScannerActivity.NUM_LAYERS];
    private final Runnable[] mLoadRequests = new Runnable[ScannerActivity.NUM_LAYERS];
    private final FadeInHandler mFadeInHandler = new FadeInHandler();
    private final Vec3F mTargetPositiveDimension = new Vec3F();
    private volatile boolean mActive;
    private volatile int mWidth;
    private volatile int mHeight;
    private volatile float mZoomFactor = 1;
    private volatile float mRotationAngle;
    private volatile float mTargetSize;
    private volatile int mBufferingPercent;
    private volatile int mMinContentVersion;
    private volatile boolean mNoFading;
    private volatile Vector<Texture> mTextures;
    private volatile LayerVector mImageLayers;
    private volatile TypedVideo3D mVideo;
    private volatile MultiVideoPlayerHelper mMultiVideoPlayerHelper;

    public VideoPlaybackRenderer(Activity activity, SolvoVexApplicationSession session) {
        mSession = session;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        int[] textures = new int[mPlayers.length];
        GLES20.glGenTextures(textures.length, textures, 0);
        for (int i = 0; i < mPlayers.length; i++) {
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[i]);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            if (mPlayers[i] != null) {
                mPlayers[i].setupSurfaceTexture(textures[i]);
                if (mLoadRequests[i] != null) {
                    mLoadRequests[i].run();
                    mLoadRequests[i] = null;
                }
            }
        }
        GLES20.glClearColor(0f, 0f, 0f, 1f);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        mWidth = width;
        mHeight = height;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (!mActive) {
            return;
        }
        for (VideoPlayerHelper player : mPlayers) {
            if (player != null) {
                player.updateVideoData();
            }
        }
        draw();
        GLRecorder.recordFrame(this::draw);
    }

    private void draw() {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
    }

    /**
     * True when the tap is on the tracked target. The stand-in camera's picture is the target and
     * fills the view at any zoom, so every layer covers the whole view while a target is tracked.
     */
    public boolean isTapOnScreenInsideTarget(int layer, float x, float y) {
        State state = mSession.getLastState();
        return state != null && !state.getTrackableResults().empty()
                && x >= 0 && y >= 0 && x < mWidth && y < mHeight;
    }

    /** Loads the movie into the layer's player once the GL surface (its texture) exists. */
    public void requestLoad(final int layer, final String movieName, final int seekPosition, final boolean playImmediately) {
        mLoadRequests[layer] = new Runnable() {
            @Override
            public void run() {
                mPlayers[layer].load(movieName, VideoPlayerHelper.MEDIA_TYPE.ON_TEXTURE, playImmediately,
                        seekPosition, null, null, mPlayers[layer].mTexID);
            }
        };
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        mBufferingPercent = percent;
    }

    public void resetVideoBufferingPercent() {
        mBufferingPercent = 0;
    }

    public void setActive(boolean active) {
        mActive = active;
    }

    public void setVideoPlayerHelper(int layer, VideoPlayerHelper player) {
        mPlayers[layer] = player;
    }

    public void setMultiVideoPlayerHelper(MultiVideoPlayerHelper helper) {
        mMultiVideoPlayerHelper = helper;
    }

    /** Videos stream through the cache proxy (VideoPlayerHelper), so no local video folder is used. */
    public void setVideoPath(String path) {
    }

    public void setTextures(Vector<Texture> textures) {
        mTextures = textures;
    }

    public void setImageLayers(LayerVector imageLayers) {
        mImageLayers = imageLayers;
    }

    public void setTypedVideo3D(TypedVideo3D video) {
        mVideo = video;
    }

    public Vec3F getTargetPositiveDimension() {
        return mTargetPositiveDimension;
    }

    public FadeInHandler getMFadeInHandler() {
        return mFadeInHandler;
    }

    public float getCameraZoomFactor() {
        return mZoomFactor;
    }

    public void setCameraZoomFactor(float factor) {
        mZoomFactor = factor;
    }

    public void setRotationAngle(float angle) {
        mRotationAngle = angle;
    }

    public void setTargetSize(float size) {
        mTargetSize = size;
    }

    public void setMinContentVersion(int version) {
        mMinContentVersion = version;
    }

    public void setNoFading(boolean noFading) {
        mNoFading = noFading;
    }
}
