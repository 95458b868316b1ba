package com.solvovex.utils.arutils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.vuforia.CameraDevice;
import com.vuforia.ObjectTracker;
import com.vuforia.State;
import com.vuforia.TrackerManager;
import com.vuforia.Vuforia;

/**
 * Runs the AR engine for an activity: initAR inits the engine and the trackers off the main thread
 * and reports on the main thread (onInitARDone); startAR opens the camera and hands each frame's
 * State to the activity (onVuforiaUpdate2). While init runs or the camera runs, AR counts as running.
 */
public class SolvoVexApplicationSession implements Vuforia.UpdateCallback {
    // error codes (0 and -1 would make the activity retry; none of these is retried)
    private static final int TRACKERS_INITIALIZATION_FAILURE = 2;
    private static final int LOADING_TRACKERS_FAILURE = 3;
    private static final int CAMERA_FAILURE = 4;
    private static final int STARTING_TRACKERS_FAILURE = 5;
    private static final int TRACKERS_DEINITIALIZATION_FAILURE = 6;

    private final SolvoVexApplicationControl mControl;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mRunning;
    private boolean mCameraRunning;
    private boolean mResumeCamera;
    // counts pauses and stops, so a late init result after one is dropped
    private int mGeneration;
    private State mLastState;

    public SolvoVexApplicationSession(SolvoVexApplicationControl control) {
        mControl = control;
    }

    /** Locks the activity to the screen orientation and starts the engine and tracker init. */
    public void initAR(final Activity activity, int screenOrientation) {
        mRunning = true;
        activity.setRequestedOrientation(screenOrientation);
        final int generation = mGeneration;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Vuforia.init(activity);
                SolvoVexApplicationException error = null;
                if (!mControl.doInitTrackers()) {
                    error = new SolvoVexApplicationException(TRACKERS_INITIALIZATION_FAILURE, "Failed to initialize the trackers");
                } else if (!mControl.doLoadTrackersData()) {
                    error = new SolvoVexApplicationException(LOADING_TRACKERS_FAILURE, "Failed to load the tracker data");
                }
                final SolvoVexApplicationException result = error;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (generation != mGeneration) {
                            return;
                        }
                        mRunning = result == null;
                        mControl.onInitARDone(result);
                    }
                });
            }
        }, "ar-init").start();
    }

    /** Opens the camera in the direction, starts it and the trackers; frames then reach the activity. */
    public void startAR(int cameraDirection) throws SolvoVexApplicationException {
        CameraDevice camera = CameraDevice.getInstance();
        if (!camera.init(cameraDirection)) {
            throw new SolvoVexApplicationException(CAMERA_FAILURE, "Unable to open the camera");
        }
        Vuforia.registerCallback(this);
        camera.start();
        if (!mControl.doStartTrackers()) {
            camera.deinit();
            throw new SolvoVexApplicationException(STARTING_TRACKERS_FAILURE, "Unable to start the trackers");
        }
        mCameraRunning = true;
        mRunning = true;
    }

    /** Stops the camera; AR no longer counts as running. */
    public void pauseAR() throws SolvoVexApplicationException {
        mGeneration++;
        mRunning = false;
        mResumeCamera = mCameraRunning;
        stopCamera();
    }

    /** Restarts a camera that pauseAR stopped, unless the trackers are gone (then initAR starts AR again). */
    public void resumeAR(int cameraDirection) throws SolvoVexApplicationException {
        boolean resume = mResumeCamera && TrackerManager.getInstance().getTracker(ObjectTracker.getClassType()) != null;
        mResumeCamera = false;
        if (resume) {
            startAR(cameraDirection);
        }
    }

    /** Stops the camera and the trackers and shuts the engine down. */
    public void stopAR() throws SolvoVexApplicationException {
        mGeneration++;
        mRunning = false;
        mResumeCamera = false;
        stopCamera();
        mControl.doStopTrackers();
        mControl.doUnloadTrackersData(); // false only when no tracker is left to unload
        boolean deinitialized = mControl.doDeinitTrackers();
        Vuforia.deinit();
        if (!deinitialized) {
            throw new SolvoVexApplicationException(TRACKERS_DEINITIALIZATION_FAILURE, "Failed to deinitialize the trackers");
        }
    }

    public boolean isARRunning() {
        return mRunning;
    }

    /** The state of the last frame handed to the activity (null before the first). */
    public State getLastState() {
        return mLastState;
    }

    @Override
    public void onUpdate(State state) {
        mLastState = state;
        mControl.onVuforiaUpdate2(state);
    }

    private void stopCamera() {
        if (mCameraRunning) {
            mCameraRunning = false;
            mLastState = null;
            CameraDevice.getInstance().deinit();
        }
    }
}
