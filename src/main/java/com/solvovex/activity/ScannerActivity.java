/*
 * Runs the camera scanning screen. A Vuforia object tracker recognizes image targets, and each
 * target's metadata JSON picks the video and image layers that MultiVideoPlayerHelper plays and
 * VideoPlaybackRenderer draws over the target. onCreate builds the overlay, the players and the AR
 * session. The SolvoVexApplicationControl callbacks then set up the trackers, and onInitARDone
 * creates the GL view and renderer before the camera starts. Each frame's State goes to
 * onVuforiaUpdate or onVuforiaUpdate2, which compare the result count with trackedImages and the
 * metadata with mMetaData to pause, reload or replace content. Side checks handle audio muting
 * without headphones, network speed, low light, the recording countdown and a standby timeout.
 */
package com.solvovex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvovex.R;
import com.solvovex.ScreenRecorder.GLRecorder;
import com.solvovex.application.SolvovexApplication;
import com.solvovex.constant.APIConstants;
import com.solvovex.data.Layer;
import com.solvovex.data.LayerVector;
import com.solvovex.data.Video3D;
import com.solvovex.data.VideoMetadata;
import com.solvovex.data.mixedlayers.MixedTypeMetadata;
import com.solvovex.data.mixedlayers.TypedVideo3D;
import com.solvovex.geolocation.LocationTester;
import com.solvovex.interfaces.MediaBufferingStateChangeListener;
import com.solvovex.overlay.PopupMessage;
import com.solvovex.utils.ArtworkMetadataHelper;
import com.solvovex.utils.AsyncExecutor;
import com.solvovex.utils.ConnectionQualityTester;
import com.solvovex.utils.DevModeHelper;
import com.solvovex.utils.LogService;
import com.solvovex.utils.MetadataUtils;
import com.solvovex.utils.NetworkUtils;
import com.solvovex.utils.OrientationHelper;
import com.solvovex.utils.StringUtils;
import com.solvovex.utils.TimerUtil;
import com.solvovex.utils.UiUtils;
import com.solvovex.utils.Utils;
import com.solvovex.utils.arutils.SolvoVexApplicationControl;
import com.solvovex.utils.arutils.SolvoVexApplicationException;
import com.solvovex.utils.arutils.SolvoVexApplicationGLView;
import com.solvovex.utils.arutils.SolvoVexApplicationSession;
import com.solvovex.utils.arutils.Texture;
import com.solvovex.utils.arutils.video.BrightnessUtils;
import com.solvovex.utils.arutils.video.MultiVideoPlayerHelper;
import com.solvovex.utils.arutils.video.VideoPlaybackRenderer;
import com.solvovex.utils.arutils.video.VideoPlayerHelper;
import com.solvovex.utils.fileutils.CustomImageView;
import com.solvovex.wxapi.WXEntryActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.crashlytics.android.Crashlytics;
import com.facebook.network.connectionclass.ConnectionClassManager;
import com.facebook.network.connectionclass.ConnectionQuality;
import com.facebook.network.connectionclass.DeviceBandwidthSampler;
import com.google.firebase.perf.metrics.AddTrace;
import com.google.gson.Gson;
import com.vuforia.CameraDevice;
import com.vuforia.CloudRecoSearchResult;
import com.vuforia.DataSet;
import com.vuforia.ImageTarget;
import com.vuforia.ObjectTracker;
import com.vuforia.State;
import com.vuforia.TargetFinder;
import com.vuforia.TargetFinderQueryResult;
import com.vuforia.TargetSearchResult;
import com.vuforia.Trackable;
import com.vuforia.Tracker;
import com.vuforia.TrackerManager;
import com.vuforia.Vuforia;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.services.concurrency.AsyncTask;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Receives AR session callbacks (tracker setup, the init result and per-frame State), dev-mode
 * toggles from DevModeHelper, and buffering changes from the video player helper.
 */
public class ScannerActivity extends AppCompatActivity implements SolvoVexApplicationControl, DevModeHelper.DevModeCallback,
        MediaBufferingStateChangeListener {
    private static final String TAG = ScannerActivity.class.getSimpleName();
    /**
     * Zoom range for the camera view: the zoom button jumps between these two ends, and pinch zoom
     * is clamped to them.
     */
    static final float CAMERA_SCALE_MIN = 1;
    static final float CAMERA_SCALE_MAX = 3.0f;
    /**
     * Milliseconds after mLastLowLightAlert, which onResume sets, during which checkBrightness
     * ignores dark frames.
     */
    static final int LOW_LIGHT_WAIT_TIME = 3500;
    /**
     * Sizes mVideoPlayerHelper, mSeekPosition and mMovieName; initApplicationAR hands the renderer
     * one player helper per layer index.
     */
    public static final int NUM_LAYERS = 10;
    public static final int NUM_TARGETS = 1;
    /**
     * Frames darker than this can raise the flashlight hint, and brighter frames clear it; a value
     * of exactly 50 does neither.
     */
    static final int BRIGHTNESS_THRESHOLD = 50;
    /**
     * Milliseconds since mStartScanning with nothing tracked and nothing playing before the "no
     * recognition" popup may appear.
     */
    static final int WAIT_FOR_SCAN_TIME = 7000;
    private static final long SILENT_DURATION = 6000;
    SolvoVexApplicationSession solvoVexApplicationSession;
    Activity mActivity;
    private SolvoVexApplicationGLView mGlView;
    private Vector<Texture> mTextures;
    private VideoPlaybackRenderer mRenderer;
    private ConstraintLayout mUILayout;
    /**
     * Maps a trackable name to a metadata JSON string, filled by Utils.addLocalKoreaMetadata in
     * onCreate; onVuforiaUpdate2 prefers an entry here over the target's own metadata.
     */
    private final HashMap<String, String> mHardcodedMetadata = new HashMap<>();
    TargetFinder mTargetFinder;
    /**
     * Name of the last recognized target. It is used for analytics and copied into
     * mRecordingImageId when a recording starts; onVuforiaUpdate clears it when tracking is lost.
     */
    private String mLastTrackedImageId;
    /**
     * Counts consecutive frames with no trackable results, capped in onVuforiaUpdate; it is reset
     * to 0 whenever a target is seen or a new cloud result arrives.
     */
    private int stateWaitCounter = 0;
    private boolean justStarted = false;
    /**
     * True while no target is tracked, so that onVuforiaUpdate2 runs handleMetadataReload2 only
     * once each time the same target reappears rather than on every frame.
     */
    private boolean isFirstImageTargetInState = true;
    /**
     * False when the current metadata asks for headphones; adjustSoundVolume and onKeyDown then
     * keep the music stream at 0 unless a headset is connected.
     */
    private boolean videoCanBeLoud = false;
    private FrameLayout mFragmentContainer;
    private ImageView mCameraLeftFrame;
    private ImageView mCameraRightFrame;
    private LayerVector mImageLayers;
    private ImageView mFlashButton;
    private ImageView mInfoButton;
    private ImageView mCameraSwapButton;
    /**
     * Set by the camera swap button to block repeated taps, and read by onPause and onStop to
     * decide which of them calls pauseActivity; onResume clears it.
     */
    private boolean swappingCamera = false;
    private ImageView mHeadphoneButton;
    /**
     * Start of the current scanning period; the 7-second "no recognition" check measures from
     * here, and it is reset on resume, on AR start and whenever tracking is lost.
     */
    private long mStartScanning;
    private PopupMessage mPopupMessage;
    private boolean recordingAnimationIsRunning = false;
    /**
     * Lets updateRecordingStatus launch the share screen only once per recording; onResume clears
     * it.
     */
    private boolean openingShare = false;
    private View mZoomButton;
    private ImageView mZoomFactorView;
    /**
     * Set while two or more fingers touch the overlay, so that the single-finger ACTION_UP ending
     * a pinch is not treated as a tap on the target.
     */
    private boolean zooming = false;
    private ScaleGestureDetector scaleGestureDetector;
    /**
     * True while the artwork metadata view is open and the camera is stopped; pauseActivity and
     * onResume skip most of their work while it is set.
     */
    private boolean cameraStopped = false;
    private CustomImageView mVideoListButton;
    /**
     * Time after which mTrackable is dropped, set to 5 s after tracking is lost; -1 means no such
     * deadline is pending.
     */
    private long extendedTrackingStopTime = -1;
    private AlertDialog mErrorDialog;

    private ImageView mRecButton;

    private String recordedFilePath;
    private Trackable mTrackable;

    private View mRecLayout;
    private ImageView mRecInfoButton;

    /**
     * Number of trackable results in the previous frame. When a frame's count differs, the
     * tracking-change block runs; setting it to -1 forces that block on the next frame.
     */
    private int trackedImages = 0;
    private String mRecordingImageId;
    /**
     * mBrightnessTimer is 0 until a dark frame starts it; the flashlight hint waits
     * mBrightnessMessageDelay (2000 ms) from that moment.
     */
    private int mMultiFrameBrightness = 0;
    private int mBrightnessCounter = 0;
    private long mBrightnessTimer = 0;
    private long mBrightnessMessageDelay = 2000;
    private long mLastLowLightAlert;
    /**
     * Music stream volume saved before the stream is muted; it is restored on pause, with a
     * headset, or when the content may play aloud.
     */
    private int mStreamVolume = 0;
    private boolean mHeadsetIsOn = false;
    private boolean connectionTesting = false;
    /**
     * Starts 9 s in the past so that, with the 10 s connectionTestDelay, the first connection test
     * may begin about 1 s after creation.
     */
    private long lastConnectionTestTime = System.currentTimeMillis() - 9000;
    private long connectionTestDelay = 10000;
    private TextView mRecCountDown;
    /**
     * Minimum measured download speed in kilobits per second: the idle quality test uses 1500, and
     * the sampling done during playback uses 2000.
     */
    private final long CONNECTION_SPEED_MIN = 1500;
    private final long CONNECTION_SPEED_MIN_PLAYING = 2000;
    /**
     * Creation time; showPoorConnectionMessage shows nothing during the first 6 s after it.
     */
    private long startTime;

    private LocationTester mLocationTester;

    /**
     * Ensures that only one "lostTracking" analytics event is sent per tracking session; it is
     * cleared when tracking starts again.
     */
    boolean trackingLostSent;
    /**
     * Frame counter that throttles the brightness check to once every 12 update calls.
     */
    int counter = 0;

    public int getTrackedImages() {
        return trackedImages;
    }

    /**
     * Metadata JSON of the content currently loaded, or null when none is loaded. A differing
     * string on the next recognition replaces the content, and an equal one only resumes it.
     */
    private String mMetaData;
    Bundle mSavedInstanceState;

    /**
     * Clearing mMetaData makes the next recognition of the same target count as a metadata change,
     * so its content is loaded again; the volume is then reapplied for the current videoCanBeLoud
     * setting.
     */
    public void resetMetaData() {
        mMetaData = null;
        adjustSoundVolume();
    }

    private ImageView mArtistButtonCn;
    private ImageView mShopButtonCn;
    /**
     * Tracks whether cloud recognition is running, so startFinderIfStopped and stopFinderIfStarted
     * act only on a real state change.
     */
    private boolean mFinderStarted = false;
    /**
     * Both of these flags must be true before the start animation view is hidden; whichever of the
     * animation timer or onInitARDone finishes second hides it.
     */
    private boolean startAnimationFinished = false;
    private boolean arInitiated = false;
    private VideoPlayerHelper[] mVideoPlayerHelper = null;
    private MultiVideoPlayerHelper mMultiVideoPlayerHelper = null;
    private TransitionDrawable transitionDrawable = null;

    /**
     * mSeekPosition receives each layer's playback position whenever the tracked count changes;
     * startPlaying rewinds layer 0 here.
     */
    private int[] mSeekPosition = null;
    private String[] mMovieName = null;
    private String kAccessKey = null;
    private String kSecretKey = null;
    boolean mIsInitialized = false;
    private String mCountryCode;
    private long recEndTime;
    /**
     * Standby starts after standByDelay (60 s) with no recognition, no playback and no zoom tap,
     * measured from standByTimer.
     */
    private long standByTimer = System.currentTimeMillis();
    private long standByDelay = 60000;
    /**
     * Set once standby or a camera swap has started, so checkStandByMode does not launch standby
     * twice; onResume clears it.
     */
    private boolean mStandby = false;
    // These codes match the ones defined in TargetFinder.h
    static final int UPDATE_ERROR_NO_NETWORK_CONNECTION = -3;
    static final int UPDATE_ERROR_SERVICE_NOT_AVAILABLE = -4;
    /**
     * Set by doLoadTrackersData to one of the two codes above when cloud finder initialization
     * fails.
     */
    private int mInitErrorCode = 0;
    /**
     * Camera used by startAR and resumeAR; swapCamera toggles it between front and back.
     */
    private int cameraDirection = CameraDevice.CAMERA_DIRECTION.CAMERA_DIRECTION_DEFAULT;
    /**
     * The single app-update dialog; each popup's dismiss listener sets it back to null, and a
     * compatible metadata change dismisses any that is still showing.
     */
    private AlertDialog mUpdatePopup = null;

    @AddTrace(enabled = true, name = "onCreateTrace")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved state is kept in a field for later use.
        mSavedInstanceState = savedInstanceState;
        NetworkUtils.sendFirebaseEvent(this, "app_open", null);
        Fabric.with(this, new Crashlytics());
        // Rotation 0 counts as landscape and any other value as portrait; mRotation (0 or 90) is
        // later passed to mGlView.startRecording.
        mOrientationHelper = new OrientationHelper().setCallback(new OrientationHelper.Callback() {
            @Override
            public void onOrientationChanged(int rotation) {
                if (rotation == 0) {
                    NetworkUtils.postAnalyticsData(ScannerActivity.this, "deviceRotation", "landscape");
                    mRotation = 0;
                } else {
                    NetworkUtils.postAnalyticsData(ScannerActivity.this, "deviceRotation", "portrait");
                    mRotation = 90;
                }
            }
        });
        // The screen recording file lives in the app's private files directory.
        recordedFilePath = this.getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + "scannerClip.mp4";
        startTime = System.currentTimeMillis();
        try {
            // The cast fails, and the activity finishes, when the application object is not
            // SolvovexApplication.
            SolvovexApplication app = (SolvovexApplication) getApplication();
        } catch (Exception e) {
            finish();
        }
        // The session is created before the UI and players; the tracker callbacks and onInitARDone
        // below are invoked through it.
        solvoVexApplicationSession = new SolvoVexApplicationSession(this);
        mActivity = this;
        // Connectivity changes are listened for only between onResume and pauseActivity, which
        // register and unregister mIntentReceiver.
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // startUI must run first, because it creates mUILayout and mPopupMessage, which almost
        // every later step and callback uses.
        startUI();
        mTextures = new Vector<>();
        mImageLayers = new LayerVector();
        // Loads the 101 loading-bar frames that initApplicationAR gives to the renderer.
        loadTextures();
        mVideoPlayerHelper = new VideoPlayerHelper[NUM_LAYERS];
        // The helper wraps the same array the renderer later reads, so the players that
        // initPlayerList creates are the ones initApplicationAR passes on per layer.
        mMultiVideoPlayerHelper = new MultiVideoPlayerHelper(mVideoPlayerHelper);
        mSeekPosition = new int[NUM_LAYERS];
        mMovieName = new String[NUM_LAYERS];
        mMultiVideoPlayerHelper.initPlayerList(this);
        mLocationTester = new LocationTester();
        // A geolocation answer is stored both in the application and in mCountryCode; any other
        // answer falls back to "AT". Until this runs, mCountryCode stays null and
        // checkConnectionQuality starts no test.
        mLocationTester.setCallback(new LocationTester.TesterCallback() {
            @Override
            public void onResponseReceived(String countryCode, boolean isGeolocation) {
                if (isGeolocation) {
                    ((SolvovexApplication) getApplication()).setDetectedCountry(countryCode);
                    mCountryCode = countryCode;
                } else {
                    mCountryCode = "AT";
                }
                if (mMultiVideoPlayerHelper != null) {
                    mMultiVideoPlayerHelper.setCountry(mCountryCode);
                }
            }
        });
        mLocationTester.callLocationApis();
        GlideBuilder builder = new GlideBuilder();
        // Glide's disk cache is limited to 1024 * 1024 * 500 = 524,288,000 bytes in internal cache
        // storage.
        builder.setDiskCache(new InternalCacheDiskCacheFactory(this, 1024 * 1024 * 500));
        Glide.init(this, builder);
        Utils.addLocalKoreaMetadata(mHardcodedMetadata);
        // devModeEnabled is called back when dev mode is switched on.
        DevModeHelper.getInstance().setDevModeCallback(this);
    }

    @Override
    public void onBufferingStateChange(MediaPlayer mp, boolean buffering) {
        // A video that starts buffering gets its download speed measured at once.
        if (buffering) {
            // tryTestVideoDownloadSpeed still does nothing while a test is running or when the
            // players are not PLAYING.
            tryTestVideoDownloadSpeed();
        }
    }

    public MultiVideoPlayerHelper getmMultiVideoPlayerHelper() {
        return mMultiVideoPlayerHelper;
    }

    /**
     * Builds the crossfade between the two start-screen drawables once and replays it on every
     * call. After the same 3000 ms it marks the animation finished, shows or clears the no-network
     * popup, and hides the view only if AR is already initialized; otherwise onInitARDone hides
     * it.
     */
    private void initStartAnimation() {
        if (transitionDrawable == null) {
            ImageView v = (ImageView) findViewById(R.id.start_animation_view);
            String drawableName0 = "start_screen_0a";
            String drawableName1 = "start_screen_1a";
            transitionDrawable = new TransitionDrawable(new Drawable[]{
                    getResources().getDrawable(getResources().getIdentifier(drawableName0, "drawable", getPackageName())),
                    getResources().getDrawable(getResources().getIdentifier(drawableName1, "drawable", getPackageName()))
            });
            v.setImageDrawable(transitionDrawable);
        }
        transitionDrawable.resetTransition();
        transitionDrawable.startTransition(START_ANIMATION_DURATION);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startAnimationFinished = true;
                if (!NetworkUtils.hasNetworkConnection(getApplicationContext())) {
                    showNoNetworkPopup();
                } else {
                    if (mPopupMessage.getMessageType() == PopupMessage.MSG_TYPE_NO_CONN) {
                        showMessage(PopupMessage.MSG_TYPE_NONE);
                    }
                    if (arInitiated) {
                        findViewById(R.id.start_animation_view).setVisibility(View.GONE);
                        mStartScanning = System.currentTimeMillis();
                    }
                }
            }
        }, START_ANIMATION_DURATION);
    }

    /**
     * Returns false when TrackerManager cannot create the object tracker; doLoadTrackersData
     * relies on this tracker existing.
     */
    @Override
    public boolean doInitTrackers() {
        // Indicate if the trackers were initialized correctly
        boolean result = true;

        // Initialize the image tracker
        TrackerManager trackerManager = TrackerManager.getInstance();
        Tracker tracker = trackerManager.initTracker(ObjectTracker.getClassType());
        if (tracker == null) {
            result    = false;
        }

        return result;
    }

    /**
     * Initializes cloud recognition with the two keys from APIConstants, blocking in
     * waitUntilInitFinished, and then loads and activates the local dataset from app resources.
     * The cast tracker is used without a null check, so doInitTrackers must have succeeded first.
     */
    @Override
    public boolean doLoadTrackersData() {
        TrackerManager trackerManager = TrackerManager.getInstance();
        ObjectTracker objectTracker = (ObjectTracker) trackerManager.getTracker(ObjectTracker.getClassType());
        TargetFinder targetFinder = objectTracker.getTargetFinder();
        // Start initialization:
        kAccessKey = APIConstants.SOLVOVEX_ACCESS_KEY;
        kSecretKey = APIConstants.SOLVOVEX_SECRET_KEY;
        if (targetFinder.startInit(kAccessKey, kSecretKey)) {
            targetFinder.waitUntilInitFinished();
        }

        Log.d(TAG, "start new Code");
        ObjectTracker tracker = (ObjectTracker) trackerManager.getTracker(ObjectTracker.getClassType());
        DataSet dataSet = tracker.createDataSet();
        // The dataset is activated and the tracker started whatever ret is; the load result is
        // only logged.
        boolean ret = dataSet.load("korea.xml", DataSet.STORAGE_APPRESOURCE);
        tracker.activateDataSet(dataSet);
        tracker.start();
        Log.d(TAG, "tracking loaded:" + ret);

        // Only the cloud finder's init state decides the return value; a failure maps to
        // UPDATE_ERROR_NO_NETWORK_CONNECTION (-3) or UPDATE_ERROR_SERVICE_NOT_AVAILABLE (-4).
        int resultCode = targetFinder.getInitState();

        if (resultCode == TargetFinder.INIT_SUCCESS) {
            // Continue execution with target loading
            return true;
        } else {
            // report error in onInitARDone()
            if (resultCode == TargetFinder.INIT_ERROR_NO_NETWORK_CONNECTION) {
                mInitErrorCode = UPDATE_ERROR_NO_NETWORK_CONNECTION;
            } else {
                mInitErrorCode = UPDATE_ERROR_SERVICE_NOT_AVAILABLE;
            }
            return false;
        }
    }

    /**
     * Starts the object tracker and cloud recognition, and sets mFinderStarted so
     * startFinderIfStopped does not start recognition a second time.
     */
    @Override
    public boolean doStartTrackers() {
        // Indicate if the trackers were started correctly
        boolean result = true;

        Tracker objectTracker = TrackerManager.getInstance().getTracker(ObjectTracker.getClassType());
        if (objectTracker != null) {
            objectTracker.start();
            ObjectTracker tracker = (ObjectTracker) TrackerManager.getInstance().getTracker(ObjectTracker.getClassType());
            TargetFinder finder = tracker.getTargetFinder();
            finder.startRecognition();
            mFinderStarted = true;
        } else {
            result  = false;
        }

        return result;
    }

    /**
     * Stops only the object tracker; cloud recognition and mFinderStarted are left unchanged.
     */
    @Override
    public boolean doStopTrackers() {
        // Indicate if the trackers were stopped correctly
        boolean result = true;

        Tracker objectTracker = TrackerManager.getInstance().getTracker(ObjectTracker.getClassType());
        if (objectTracker != null) {
            objectTracker.stop();
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Releases nothing; it returns true when the object tracker exists and false when it is
     * missing or the lookup throws.
     */
    @Override
    public boolean doUnloadTrackersData() {
        boolean result = false;
        try {
            TrackerManager trackerManager = TrackerManager.getInstance();
            ObjectTracker tracker = (ObjectTracker) trackerManager.getTracker(ObjectTracker.getClassType());
            if (tracker != null) {
                result = true;
            }

        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    /**
     * Any exception from deinitTracker is turned into a false result instead of being thrown.
     */
    @Override
    public boolean doDeinitTrackers() {
        // Indicate if the trackers were deinitialized correctly
        boolean result = true;

        try {
            TrackerManager tManager = TrackerManager.getInstance();
            tManager.deinitTracker(ObjectTracker.getClassType());
            result = true;
        } catch (Exception e) {
            result = false;
        }

        return result;
    }

    /**
     * On success, initApplicationAR creates mGlView and mRenderer, and it must run before either
     * is used here. Error codes -1 and 0 restart the session; any other code shows a dialog whose
     * OK button finishes the activity. In every case the start screen and network popup are then
     * updated, and the overlay listeners are bound.
     */
    @Override
    public void onInitARDone(SolvoVexApplicationException e) {
        LogService.log(TAG, "issue165 onInitARDone, ");
        if (e == null) {
            initApplicationAR();
            mRenderer.setActive(true);
            // Now add the GL surface view. It is important
            // that the OpenGL ES surface view gets added
            // BEFORE the camera is started and video
            // background is configured.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            addContentView(mGlView, params);
            // The overlay was added before the GL view, so it is brought back to the front; its
            // black background from startUI becomes transparent so the camera image shows through.
            mUILayout.bringToFront();

            mUILayout.setBackgroundColor(Color.TRANSPARENT);

            try {
                solvoVexApplicationSession.startAR(cameraDirection);
                mStartScanning = System.currentTimeMillis();
            } catch (SolvoVexApplicationException ex) {
                Log.e(TAG, ex.getString());
            }

            // Requests continuous autofocus once the camera has started.
            boolean result = CameraDevice.getInstance().setFocusMode(CameraDevice.FOCUS_MODE.FOCUS_MODE_CONTINUOUSAUTO);
            if (!result)
                mIsInitialized = true;
        } else if (e.getCode() == -1 || e.getCode() == 0) {
            // restart the AR session for these error codes
            try {
                solvoVexApplicationSession.stopAR();
                solvoVexApplicationSession.initAR(this, 0);
            } catch (SolvoVexApplicationException e1) {
                e1.printStackTrace();
            }
        } else {
            showInitializationErrorMessage(e.getString());
        }
        // Paired with startAnimationFinished: if the start animation has already ended, the start
        // view is hidden here; otherwise the animation's timer hides it.
        arInitiated = true;
        if (!NetworkUtils.hasNetworkConnection(getApplicationContext())) {
            showNoNetworkPopup();
        } else {
            if (mPopupMessage.getMessageType() == PopupMessage.MSG_TYPE_NO_CONN) {
                showMessage(PopupMessage.MSG_TYPE_NONE);
            }
            if (startAnimationFinished) {
                findViewById(R.id.start_animation_view).setVisibility(View.GONE);
                mStartScanning = System.currentTimeMillis();
            }
        }

        // Runs after every init callback, including failed ones, so the overlay, cancel and info
        // listeners are always bound.
        initArtworkMetadataView();
    }

    /**
     * A tap on the overlay background only ends a pending zoom gesture. The cancel button closes
     * the metadata view after a 500 ms delay, and the info button opens it unless a recording or
     * its animation is in progress.
     */
    private void initArtworkMetadataView() {

        mUILayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (zooming) {
                    zooming = false;
                }
            }
        });
        mUILayout.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetworkUtils.sendFirebaseEvent(ScannerActivity.this, "metaDataBackButton", "metaDataBackButton");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        closeArtworkMetadataView();

                    }
                }, 500);
            }
        });
        mRecInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogService.log("issue222", "mRecInfoButton clicked, recording = "
                        + recording + "  recordingAnimationIsRunning = " + recordingAnimationIsRunning);
                if (!recording && !recordingAnimationIsRunning) {
                    NetworkUtils.sendFirebaseEvent(ScannerActivity.this, "metaDataButton", "metaDataButton");
                    NetworkUtils.postAnalyticsData(ScannerActivity.this, "metaDataButton", mLastTrackedImageId);
                    showArtworkMetadata();
                }
            }
        });
    }

    /**
     * Opens the metadata view only when it is not already open and the metadata has localized
     * info. Playback and the camera are stopped first, and cameraStopped marks the view as open
     * for the lifecycle methods and isShowingArtworkMetadata. Opening it also ends the tracking
     * session for analytics.
     */
    private void showArtworkMetadata() {
        VideoMetadata metadata = createVideoMetaData(mMetaData);
        MixedTypeMetadata mixedMetadata = MetadataUtils.createMixedVideoObject(mMetaData, metadata);
        if (!cameraStopped && mixedMetadata.getLocalizedInfo() != null) {

            mMultiVideoPlayerHelper.stop();
            cameraStopped = true;
            CameraDevice.getInstance().stop();
            showMessage(PopupMessage.MSG_TYPE_NONE);
            mMultiVideoPlayerHelper.cancelHeadphoneAlerts();

            ArtworkMetadataHelper.showArtworkMetadata(mUILayout, mixedMetadata, this);

            if (!trackingLostSent) {
                trackingLostSent = true;
                NetworkUtils.postAnalyticsData(this, "lostTracking", mLastTrackedImageId, TimerUtil.getInstance().getPlayingDuration());
                LogService.log("analytics-change", " lostTracking  mLastTrackedImageId = " + mLastTrackedImageId + "  duration = " + TimerUtil.getInstance().getPlayingDuration());
            }
        }
    }

    public boolean isShowingArtworkMetadata() {
        return cameraStopped;
    }

    public ConstraintLayout getMUILayout() {
        return mUILayout;
    }

    /**
     * Returns the placeholder "no data" when nothing has been recognized since the last loss of
     * tracking.
     */
    public String getmLastTrackedImageId() {
        if (mLastTrackedImageId != null) {
            return mLastTrackedImageId;
        } else {
            return "no data";
        }
    }

    /**
     * Clears mMetaData so the next recognition loads the content afresh, and restarts the camera.
     * cameraStopped stays true for another 300 ms, so during that window the lifecycle methods
     * still treat the view as open and showArtworkMetadata cannot reopen it.
     */
    private void closeArtworkMetadataView() {
        System.gc();
        mMetaData = null;
        CameraDevice.getInstance().start();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                cameraStopped = false;
            }
        }, 300);
        NetworkUtils.postAnalyticsData(this, "metaDataBackButton", mLastTrackedImageId);
        ArtworkMetadataHelper.hideArtworkMetadata(mUILayout);
        try {
            // Clearing the finder's trackables makes the target be searched for again; a
            // NullPointerException when no finder exists is ignored.
            Utils.getTargetFinder().clearTrackables();
        } catch (NullPointerException e) {
        }
        // Restarts the standby countdown so that time spent reading the metadata does not count
        // toward the 60 s limit.
        standByTimer = System.currentTimeMillis();
    }

    /**
     * Back closes the metadata view when it is visible; otherwise it leaves the activity as usual.
     */
    @Override
    public void onBackPressed() {
        if (mUILayout.findViewById(R.id.metadata_layout).getVisibility() == View.VISIBLE) {
            closeArtworkMetadataView();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The flag is set before the tracker lookup, so a missing tracker is logged once and later
     * calls do nothing.
     */
    public void startFinderIfStopped() {
        if (!mFinderStarted) {
            // Start image tracker:
            mFinderStarted = true;
            TrackerManager tManager = TrackerManager.getInstance();
            ObjectTracker tracker = (ObjectTracker) tManager.getTracker(ObjectTracker.getClassType());
            if (tracker != null) {
                TargetFinder targetFinder = tracker.getTargetFinder();
                targetFinder.clearTrackables();
                targetFinder.startRecognition();
            } else {
                Log.e("error", "objectTracker error");
            }
        }
    }

    /**
     * Stops cloud recognition only; the tracker result is used without a null check, so the object
     * tracker must exist whenever the flag is set.
     */
    public void stopFinderIfStarted() {
        if (mFinderStarted) {

            mFinderStarted = false;
            TrackerManager tManager = TrackerManager.getInstance();
            ObjectTracker tracker = (ObjectTracker) tManager.getTracker(ObjectTracker.getClassType());
            TargetFinder finder = tracker.getTargetFinder();
            finder.stop();
        }
    }

    /**
     * A dark frame counts only when the fragment container is hidden and more than 3.5 s have
     * passed since mLastLowLightAlert. The flashlight hint then needs no other popup, at least 2 s
     * since the first dark frame, and no tracked target. For example, with dark frames from t =
     * 10,000 ms, the hint appears at the first checked frame after 12,000 ms.
     */
    private void checkBrightness(State state) {
        int brightness = BrightnessUtils.getBrightnessFromFrame(state);
        if (brightness < BRIGHTNESS_THRESHOLD && mFragmentContainer.getVisibility() != View.VISIBLE) {
            if (System.currentTimeMillis() - mLastLowLightAlert > LOW_LIGHT_WAIT_TIME) {
                if (mBrightnessTimer == 0) {
                    mBrightnessTimer = System.currentTimeMillis();
                }
                boolean trackableFound = state.getTrackableResults().size() > 0;
                if (mPopupMessage.getMessageType() == PopupMessage.MSG_TYPE_NONE && (System.currentTimeMillis() - mBrightnessTimer > mBrightnessMessageDelay) && !trackableFound) {
                    showMessage(PopupMessage.MSG_TYPE_FLASHLIGHT);
                    NetworkUtils.postAnalyticsData(this, "lowLight", "");
                }
            }
        }
        // mBrightnessTimer returns to 0 only when a bright frame clears the flashlight hint.
        if (brightness > BRIGHTNESS_THRESHOLD && mPopupMessage.getMessageType() == PopupMessage.MSG_TYPE_FLASHLIGHT) {
            showMessage(PopupMessage.MSG_TYPE_NONE);
            mBrightnessTimer = 0;
        }
    }

    /**
     * Per-frame handler driven by cloud recognition results. It runs the side checks, enables
     * tracking on a new cloud hit, handles changes in the tracked count, starts playback, and
     * reloads or replaces content when a result arrives. Results from updateQueryResults are
     * handled on this same call, so one hit is used once.
     */
    @Override
    public void onVuforiaUpdate(State state) {
        checkStandByMode();
        // Samples download speed while the video plays; connectionTesting prevents overlapping
        // samples.
        if (!connectionTesting && mVideoPlayerHelper != null && mVideoPlayerHelper.length > 0) {
            if (mMultiVideoPlayerHelper.getStatus() == VideoPlayerHelper.MEDIA_STATE.PLAYING) {
                testVideoDownloadSpeed();
            }
        }
        // The idle quality test runs only while the first layer is not playing; it has its own 10
        // s throttle.
        if (mVideoPlayerHelper[0] != null && mVideoPlayerHelper[0].getStatus() != VideoPlayerHelper.MEDIA_STATE.PLAYING) {
            checkConnectionQuality();
        }
        // checkBrightness runs on every 12th call: counter climbs from 0 to 11 over 11 calls, and
        // the 12th call checks and resets it.
        if (counter > 10) {
            checkBrightness(state);
            counter = 0;
        } else {
            counter++;
        }
        TrackerManager tm = TrackerManager.getInstance();
        ObjectTracker ot = (ObjectTracker) tm.getTracker(ObjectTracker.getClassType());
        // Once the 5 s window after losing tracking has passed, the stored extended-tracking
        // handle is dropped and the deadline returns to -1.
        if (extendedTrackingStopTime > -1 && System.currentTimeMillis() > extendedTrackingStopTime) {
            if (mTrackable != null) {
                try {
                    mTrackable = null;
                    extendedTrackingStopTime = -1;
                } catch (Exception e) {
                }
            }
        }
        TargetFinder tf = Utils.getTargetFinder();
        if (tf != null) {
            // Only the first cloud hit is used: its name becomes the current image id, prePlay is
            // set, and the finder starts tracking it.
            final TargetFinderQueryResult result = tf.updateQueryResults();
            if (result.getStatus() == TargetFinder.UPDATE_RESULTS_AVAILABLE && !result.getResults().empty()) {
                final TargetSearchResult trackable = result.getResults().at(0);
                mLastTrackedImageId = result.getResults().at(0).getTargetName();
                mMultiVideoPlayerHelper.setPrePlay(true);
                tf.enableTracking(trackable);
            }

            // The "no recognition" popup needs nothing tracked, nothing playing, at least 7000 ms
            // of scanning, no fragment on screen, and no other popup.
            long waitingTime = System.currentTimeMillis() - mStartScanning;

            if (trackedImages == 0 && mMultiVideoPlayerHelper.getStatus() != VideoPlayerHelper.MEDIA_STATE.PLAYING
                    && waitingTime >= WAIT_FOR_SCAN_TIME && mFragmentContainer.getVisibility() != View.VISIBLE
                    && mPopupMessage.getMessageType() == PopupMessage.MSG_TYPE_NONE) {

                showMessage(PopupMessage.MSG_TYPE_7SEC);

                NetworkUtils.postAnalyticsData(this, "noRecognition", "");

            }
            // Runs only when the number of tracked results changes. A count going up starts an
            // analytics tracking session; a count of 0 sends lostTracking once, opens the 5 s
            // extended-tracking window, and removes the image layers from the renderer.
            if (trackedImages != state.getTrackableResults().size()) {

                if (state.getTrackableResults().size() > 0) {
                    TimerUtil.getInstance().setTrackingStartTime(System.currentTimeMillis());
                    trackingLostSent = false;
                    NetworkUtils.postAnalyticsData(this, "startTracking", mLastTrackedImageId);
                    LogService.log("analytics-change", " startTracking  mLastTrackedImageId = " + mLastTrackedImageId);
                } else {
                    if (!trackingLostSent) {
                        trackingLostSent = true;
                        NetworkUtils.postAnalyticsData(this, "lostTracking", mLastTrackedImageId, TimerUtil.getInstance().getPlayingDuration());
                        LogService.log("analytics-change", " lostTracking  mLastTrackedImageId = " + mLastTrackedImageId + "  duration = " + TimerUtil.getInstance().getPlayingDuration());
                    }
                    extendedTrackingStopTime = System.currentTimeMillis() + 5000;
                    mLastTrackedImageId = null;
                    mRenderer.setImageLayers(null);
                }
                // Stores each layer's current position before the players are paused below.
                mMultiVideoPlayerHelper.getSeekPosition(mSeekPosition);
                LogService.log("uiupdate--", "state.getNumTrackableResults()=" + state.getTrackableResults() + "  mMultiVideoPlayerHelper.getStatus()=" + mMultiVideoPlayerHelper.getStatus());
                if (state.getTrackableResults().size() > 0) {
                    changeCameraIconsToInvisible();
                }
                if (state.getTrackableResults().size() == 0) {
                    mMultiVideoPlayerHelper.setPrePlay(true);
                }
                // With no target, or a target but no metadata yet, the scanning timer restarts,
                // the camera icons return unless a recording is running, and playback pauses.
                if (state.getTrackableResults().size() == 0 || mMetaData == null) {
                    mStartScanning = System.currentTimeMillis();
                    if (!recording) {
                        changeCameraIconsToVisible();
                    }
                    mMultiVideoPlayerHelper.pause();
                }
                trackedImages = state.getTrackableResults().size();
            }
            // Playback may start only while a target is tracked, every player is ready or paused,
            // and content metadata is loaded.
            if (trackedImages > 0 && mMultiVideoPlayerHelper.allPlayersAreReadyOrPaused() && mMetaData != null) {
                startPlaying(state.getTrackableResults().size(),
                        state.getTrackableResults().at(0).getTrackable().getName(), mMetaData);
            }
            // A target that is tracked without metadata and without a fresh result has its
            // trackables cleared so the finder searches again.
            if (result.getResults().size() == 0 && state.getTrackableResults().size() > 0 && mMetaData == null) {
                tf.clearTrackables();
            }
            // A fresh cloud hit resets the standby timer and reports the recognition to the server
            // off the main thread. Its metadata is then compared case-insensitively with
            // mMetaData: a different string replaces the content, and an equal one only resumes
            // it.
            if (result.getResults().size() > 0) {
                standByTimer = System.currentTimeMillis();
                final String targetId = result.getResults().at(0).getUniqueTargetId();
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        String url = APIConstants.BASE_API_URL + "/public/artworks/summary";
                        try {
                            NetworkUtils.postRecoCount(url, targetId, new Callback() {
                                @Override
                                public void onFailure(@NonNull Call call, @NonNull IOException error) {
                                    LogService.log("recoCount", "ERROR: can not send reco count: call.request=" + call.request() + "  error=" + error);
                                }

                                @Override
                                public void onResponse(@NonNull Call call, @NonNull Response response) {
                                    LogService.log("recoCount", "SUCCESS: reco count sent: call.request=" + call.request() + "  response=" + response);
                                }
                            });
                        } catch (Exception e) {
                            LogService.log("recoCount", "ERROR: can not send reco count: error=" + e);
                        }
                    }
                });
                String metaDataString = ((CloudRecoSearchResult) result.getResults().at(0)).getMetaData();
                // When mMetaData is null, equalsIgnoreCase returns false, so the first hit after a
                // reset always counts as a change.
                if (!metaDataString.equalsIgnoreCase(mMetaData)) {
                    mMetaData = metaDataString;
                    handleMetadataChange(result);
                } else {
                    handleMetadataReload(result);
                }
                stateWaitCounter = 0;
                LogService.log(TAG, "handleMetadataReload2, justStarted set to true 1");
                justStarted = true;
            }
        }
        // While no target is tracked the counter climbs to 10 at most; on 6 it clears justStarted,
        // and on 9 with loaded metadata and justStarted still set it forces trackedImages to -1 so
        // the change block runs on the next frame.
        if (state.getTrackableResults().empty()) {
            if (stateWaitCounter < 10) {
                stateWaitCounter++;
            }
        } else {
            stateWaitCounter = 0;
        }
        if (stateWaitCounter == 9 && mMetaData != null) {
            if (justStarted) {
                trackedImages = -1;
            }
        }
        if (stateWaitCounter == 6) {
            justStarted = false;
        }
        // While recording, each frame updates the countdown and stops the recording, then opens
        // the share screen, once the end time is reached.
        if (recording) {
            updateRecordingStatus(true);
        }
    }

    /**
     * Starts a one-second speed sample while the players are PLAYING and no other test is running.
     */
    private void tryTestVideoDownloadSpeed() {
        // If not already testing for the connection speed
        if (!connectionTesting && mVideoPlayerHelper != null && mVideoPlayerHelper.length > 0) {
            if (mMultiVideoPlayerHelper.getStatus() == VideoPlayerHelper.MEDIA_STATE.PLAYING) {
                testVideoDownloadSpeed();
            }
        }
    }

    /**
     * Runs the idle connection quality check while the first layer exists and is not playing;
     * mVideoPlayerHelper itself must not be null.
     */
    private void tryCheckConnectionQuality() {
        // No video is playing yet, we can check the connection quality
        if (mVideoPlayerHelper[0] != null &&
                mVideoPlayerHelper[0].getStatus() != VideoPlayerHelper.MEDIA_STATE.PLAYING) {
            checkConnectionQuality();
        }
    }

    /**
     * Same throttle as in onVuforiaUpdate: checkBrightness runs once per 12 calls.
     */
    private void updateCheckBrightnessCounter(State state) {
        if (counter > 10) {
            checkBrightness(state);
            counter = 0;
        } else {
            counter++;
        }
    }

    /**
     * Same counter scheme as at the end of onVuforiaUpdate, with tighter limits: the counter is
     * capped at 3, justStarted is cleared at 1, and trackedImages becomes -1 at 2.
     */
    private void handleVuforiaSdkIssue(State state) {
        if (state.getTrackableResults().empty()) {
            if (stateWaitCounter < 3) {
                stateWaitCounter++;
            }
        } else {
            stateWaitCounter = 0;
        }
        if (stateWaitCounter == 2 && mMetaData != null) {
            if (justStarted) {
                trackedImages = -1;
            }
        }
        if (stateWaitCounter == 1) {
            justStarted = false;
        }
    }

    /**
     * Posts the target id to the artwork summary endpoint on a background thread; failures and
     * exceptions are only logged, and nothing is retried.
     */
    private void sendRecoCountAsync(String targetId) {

        AsyncTask.execute(new Runnable() {

            @Override
            public void run() {
                String url = APIConstants.BASE_API_URL + "/public/artworks/summary";
                try {
                    NetworkUtils.postRecoCount(url, targetId, new Callback() {
                        @Override
                        public void onFailure(@NonNull Call call, @NonNull IOException error) {
                            LogService.log("recoCount", "ERROR: can not send reco count: call.request=" + call.request() + "  error=" + error);
                        }

                        @Override
                        public void onResponse(@NonNull Call call, @NonNull Response response) {
                            LogService.log("recoCount", "SUCCESS: reco count sent: call.request=" + call.request() + "  response=" + response);
                        }
                    });
                } catch (Exception e) {
                    LogService.log("recoCount", "ERROR: can not send reco count: error=" + e);
                }
            }
        });
    }

    /**
     * Enables tracking for the first new cloud hit and marks playback as pre-play; unlike
     * onVuforiaUpdate, it does not set mLastTrackedImageId.
     */
    private void handleNewUpdateResults(TargetFinderQueryResult result, TargetFinder finder) {
        if (result.getStatus() == TargetFinder.UPDATE_RESULTS_AVAILABLE && !result.getResults().empty()) {
            final TargetSearchResult trackable = result.getResults().at(0);
            mMultiVideoPlayerHelper.setPrePlay(true);
            finder.enableTracking(trackable);
        }
    }

    /**
     * Same popup conditions as in onVuforiaUpdate: nothing tracked, nothing playing, at least 7000
     * ms of scanning, no fragment and no other popup.
     */
    private void tryToShowNoRecognitionMessage() {
        long waitingTime = System.currentTimeMillis() - mStartScanning;

        if (trackedImages == 0
                && mMultiVideoPlayerHelper.getStatus() != VideoPlayerHelper.MEDIA_STATE.PLAYING
                && waitingTime >= WAIT_FOR_SCAN_TIME
                && mFragmentContainer.getVisibility() != View.VISIBLE
                && mPopupMessage.getMessageType() == PopupMessage.MSG_TYPE_NONE) {

            showMessage(PopupMessage.MSG_TYPE_7SEC);

            NetworkUtils.postAnalyticsData(this, "noRecognition", "");

        }
    }

    private void tryToSendTrackingLostMessage() {
        if (!trackingLostSent) {
            trackingLostSent = true;
            NetworkUtils.postAnalyticsData(this, "lostTracking", mLastTrackedImageId, TimerUtil.getInstance().getPlayingDuration());
        }
    }

    /**
     * Per-frame handler that takes the target, its name and its metadata from the tracked results
     * in State instead of from cloud hits. Metadata comes from mHardcodedMetadata when the name is
     * listed there, and otherwise from the ImageTarget. A change loads new content once; a repeat
     * resumes once per reappearance.
     */
    @Override
    public void onVuforiaUpdate2(State state) {
        checkStandByMode();
        tryTestVideoDownloadSpeed();
        tryCheckConnectionQuality();
        updateCheckBrightnessCounter(state);
        Log.d(TAG, "onVuforiaUpdate: state.getTrackableResults()=" + state.getTrackableResults().size());
        TargetFinder tf = Utils.getTargetFinder();
        if (tf != null) {
            TargetFinderQueryResult result = tf.updateQueryResults();
            handleNewUpdateResults(result, tf);
            tryToShowNoRecognitionMessage();
            // Runs when the tracked count changes; on a new target the name is taken from the
            // trackable and the camera icons are hidden at once.
            if (trackedImages != state.getTrackableResults().size()) {
                if (state.getTrackableResults().size() > 0) {
                    mLastTrackedImageId = state.getTrackableResults().at(0).getTrackable().getName();
                    TimerUtil.getInstance().setTrackingStartTime(System.currentTimeMillis());
                    trackingLostSent = false;
                    LogService.log("-----------targetname", "start name = " + mLastTrackedImageId);
                    NetworkUtils.postAnalyticsData(this, "startTracking", mLastTrackedImageId);
                    changeCameraIconsToInvisible();
                } else {
                    tryToSendTrackingLostMessage();
                    extendedTrackingStopTime = System.currentTimeMillis() + 5000;
                    mRenderer.setImageLayers(null);
                    mMultiVideoPlayerHelper.setPrePlay(true);
                }
                // With no target, or no metadata loaded yet, scanning restarts, icons return
                // unless recording, and playback pauses.
                if (state.getTrackableResults().size() == 0 || mMetaData == null) {
                    mStartScanning = System.currentTimeMillis();
                    if (!recording) {
                        changeCameraIconsToVisible();
                    }
                    mMultiVideoPlayerHelper.pause();
                }
                trackedImages = state.getTrackableResults().size();
            }
            if (trackedImages > 0 && mMultiVideoPlayerHelper.allPlayersAreReadyOrPaused() && mMetaData != null) {
                Log.d(TAG, "onVuforiaUpdate: trackable name" + state.getTrackableResults().at(0).getTrackable().getName());
                startPlaying(state.getTrackableResults().size(),
                        state.getTrackableResults().at(0).getTrackable().getName(), mMetaData);
            }
            // A tracked target with no metadata and no new cloud hit gets its trackables cleared,
            // so recognition starts over.
            if (result.getResults().size() == 0 && state.getTrackableResults().size() > 0 && mMetaData == null) {
                tf.clearTrackables();
            }
            // Runs on every frame while a target is tracked; the recognition count is sent only
            // while mMetaData is still null, which is the first such frame.
            if (state.getTrackableResults().size() > 0) {
                standByTimer = System.currentTimeMillis();
                final String targetId = ((ImageTarget) state.getTrackableResults().at(0).getTrackable()).getUniqueTargetId();
                if (mMetaData == null) {
                    sendRecoCountAsync(targetId);
                }

                final String metaDataString;
                if (mHardcodedMetadata.containsKey(state.getTrackableResults().at(0).getTrackable().getName().trim())) {
                    metaDataString = mHardcodedMetadata.get(state.getTrackableResults().at(0).getTrackable().getName());
                } else {
                    metaDataString = ((ImageTarget) state.getTrackableResults().at(0).getTrackable()).getMetaData();
                }

                LogService.log(TAG, "metadata=" + metaDataString);
                // The first frame after a reset has mMetaData null, so equalsIgnoreCase returns
                // false and handleMetadataChange2 loads the content. An equal string resumes it
                // only while isFirstImageTargetInState is true.
                if (!metaDataString.equalsIgnoreCase(mMetaData)) {
                    mMetaData = metaDataString;
                    handleMetadataChange2(state);
                    changeCameraIconsToInvisible();
                    isFirstImageTargetInState = false;
                } else {
                    if (isFirstImageTargetInState) {

                        handleMetadataReload2(state);
                        isFirstImageTargetInState = false;
                    }
                }
                stateWaitCounter = 0;
                justStarted = true;
            } else {
                // Nothing is tracked, so the next sighting of the same target resumes it once
                // again.
                isFirstImageTargetInState = true;
            }
        }

        if (recording) {
            updateRecordingStatus(true);
        }
    }

    /**
     * Resumes content whose metadata has not changed. Rendering is blocked for the fade-in, and if
     * the metadata needs a newer content version than 2, an update dialog is shown on the UI
     * thread instead. Otherwise the icons are hidden, playback continues, and the image layers
     * removed on loss of tracking are given back to the renderer.
     */
    private void handleMetadataReload(TargetFinderQueryResult result) {

        String metaDataString = mMetaData;
        VideoMetadata metadata = createVideoMetaData(metaDataString);

        MixedTypeMetadata mixedMetadata = MetadataUtils.createMixedVideoObject(metaDataString, metadata);
        mixedMetadata.setOldFormatMetadata(metadata);

        mRenderer.getMFadeInHandler().setBlockRendering(true);

        // min content version handling
        if (mixedMetadata.getMinContentVersion() > 2) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mUpdatePopup = PopupMessage.showAppUpdateMessage(ScannerActivity.this, mUILayout, mCountryCode, mUpdatePopup);
                    if (mUpdatePopup != null) {
                        mUpdatePopup.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                mUpdatePopup = null;
                            }
                        });
                    }
                }
            });
            NetworkUtils.postAnalyticsData(this, "minimumVersion", String.valueOf(mixedMetadata.getMinContentVersion()));
        } else {

            changeCameraIconsToInvisible();
            mMultiVideoPlayerHelper.continuePlay();
            mRenderer.setImageLayers(mImageLayers);
        }
    }

    /**
     * Same as handleMetadataReload, used by onVuforiaUpdate2: either an update dialog for content
     * version above 2, or continued playback with image layers restored.
     */
    private void handleMetadataReload2(State state) {
        LogService.log(TAG, "issue220, handleMetadataReload2");
        String metaDataString = mMetaData;
        VideoMetadata metadata = createVideoMetaData(metaDataString);

        MixedTypeMetadata mixedMetadata = MetadataUtils.createMixedVideoObject(metaDataString, metadata);
        mixedMetadata.setOldFormatMetadata(metadata);

        mRenderer.getMFadeInHandler().setBlockRendering(true);

        // min content version handling
        if (mixedMetadata.getMinContentVersion() > 2) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mUpdatePopup = PopupMessage.showAppUpdateMessage(ScannerActivity.this, mUILayout, mCountryCode, mUpdatePopup);
                    if (mUpdatePopup != null) {
                        mUpdatePopup.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                mUpdatePopup = null;
                            }
                        });
                    }
                }
            });
            NetworkUtils.postAnalyticsData(this, "minimumVersion", String.valueOf(mixedMetadata.getMinContentVersion()));
        } else {

            changeCameraIconsToInvisible();
            mMultiVideoPlayerHelper.continuePlay();
            mRenderer.setImageLayers(mImageLayers);
        }
    }

    /**
     * Replaces the loaded content when new metadata arrives. All layers are paused, stopped and
     * unloaded first so nothing from the old target keeps playing, and the target size comes from
     * the cloud hit. The renderer then receives the version and fading settings, headphone rules
     * are applied, and unless an update is required the image layers load in the background before
     * the videos.
     */
    private void handleMetadataChange(TargetFinderQueryResult result) {
        mMultiVideoPlayerHelper.pause();
        mMultiVideoPlayerHelper.stop();
        mMultiVideoPlayerHelper.unload();

        if (result != null && !result.getResults().empty()) {
            if (result.getResults().at(0) != null) {
                float tSize =
                        ((CloudRecoSearchResult) result.getResults().at(0)).getTargetSize();
                mRenderer.setTargetSize(tSize);
                LogService.log(TAG, "--metadata targetsize = " + tSize);
            }
        }
        StringUtils.readRawTextFile(this, R.raw.test04);

        String metaDataString = mMetaData;
        LogService.log(TAG, "--metadata metadataString = " + metaDataString);
        if (metaDataString != null) {

            VideoMetadata metadata = createVideoMetaData(metaDataString);

            MixedTypeMetadata mixedMetadata = MetadataUtils.createMixedVideoObject(metaDataString, metadata);
            mixedMetadata.setOldFormatMetadata(metadata);

            mRenderer.setMinContentVersion(mixedMetadata.getMinContentVersion());
            mRenderer.setNoFading(mixedMetadata.getNoFading());

            // Setting tracking mode

            if (mixedMetadata.isExtendedTracking()) {
                TargetSearchResult newTarget = result.getResults().at(0);

                TargetFinder targetFinder = Utils.getTargetFinder();
                mTrackable = targetFinder.enableTracking(newTarget);
            }

            // Content that needs headphones mutes the music stream unless a headset is connected,
            // and first-layer playback shows the headphone alert in that case.
            videoCanBeLoud = !mixedMetadata.isUseHeadPhones();
            adjustSoundVolume();
            if (!videoCanBeLoud && !mHeadsetIsOn) {
                mVideoPlayerHelper[0].showHeadPhoneAlert();
            }

            mMultiVideoPlayerHelper.setUseHeadPhones(mixedMetadata.isUseHeadPhones());

            final TypedVideo3D multiLayerVideo = mixedMetadata.getLocalizedVideo3D();
            // min content version handling
            if (mixedMetadata.getMinContentVersion() > 2) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mUpdatePopup = PopupMessage.showAppUpdateMessage(ScannerActivity.this, mUILayout, mCountryCode, mUpdatePopup);
                        if (mUpdatePopup != null) {
                            mUpdatePopup.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    mUpdatePopup = null;
                                }
                            });
                        }
                    }
                });
                NetworkUtils.postAnalyticsData(this, "minimumVersion", String.valueOf(mixedMetadata.getMinContentVersion()));
            } else {

                // A compatible version closes any update dialog left over from earlier content.
                if (mUpdatePopup != null && mUpdatePopup.isShowing()) {
                    mUpdatePopup.dismiss();
                }
                mUpdatePopup = null;

                if (multiLayerVideo != null) {
                    mRenderer.setTypedVideo3D(multiLayerVideo);
                    showMessage(PopupMessage.MSG_TYPE_NONE);
                    if (result.getResults().at(0) != null) {
                        // Rendering stays blocked until the image layers are ready. The callback
                        // runs on the worker thread that loaded the images; it loads the video
                        // layers, hands over the image layers, and requests a prediction when
                        // there are no video layers.
                        mRenderer.getMFadeInHandler().setBlockRendering(true);
                        loadImageLayers(multiLayerVideo, result.getResults().at(0).getUniqueTargetId(),
                                result.getResults().at(0).getTargetName(), new AsyncExecutor.AsyncCallback() {
                                    @Override
                                    public void onFinished(final String targetId, String targetName) {
                                        mMultiVideoPlayerHelper.load(multiLayerVideo, targetId, targetName);
                                        mRenderer.setImageLayers(mImageLayers);
                                        LogService.log("predictioncall", "image load finished, targetId = " + targetId + "  targetName = " + targetName
                                                + "  videolayercount=" + mMultiVideoPlayerHelper.getLayerCount());
                                        if (mMultiVideoPlayerHelper.getLayerCount() == 0) {
                                            NetworkUtils.callPredictionApi(ScannerActivity.this, targetId);
                                        }
                                    }
                                });
                    }
                }
            }
        }
    }

    /**
     * The same replacement as handleMetadataChange, but the target id and name come from the
     * tracked ImageTarget in State. It sets neither the target size nor extended tracking.
     */
    private void handleMetadataChange2(State state) {
        LogService.log(TAG, "issue220, handleMetadataChange2");
        mMultiVideoPlayerHelper.pause();
        mMultiVideoPlayerHelper.stop();
        mMultiVideoPlayerHelper.unload();
        String metaDataString = mMetaData;
        LogService.log(TAG, "--metadata metadataString = " + metaDataString);
        VideoMetadata metadata = createVideoMetaData(metaDataString);

        MixedTypeMetadata mixedMetadata = MetadataUtils.createMixedVideoObject(metaDataString, metadata);
        mixedMetadata.setOldFormatMetadata(metadata);

        mRenderer.setMinContentVersion(mixedMetadata.getMinContentVersion());
        mRenderer.setNoFading(mixedMetadata.getNoFading());

        videoCanBeLoud = !mixedMetadata.isUseHeadPhones();
        adjustSoundVolume();
        if (!videoCanBeLoud && !mHeadsetIsOn) {
            mVideoPlayerHelper[0].showHeadPhoneAlert();
        }

        mMultiVideoPlayerHelper.setUseHeadPhones(mixedMetadata.isUseHeadPhones());

        final TypedVideo3D multiLayerVideo = mixedMetadata.getLocalizedVideo3D();
        // min content version handling
        if (mixedMetadata.getMinContentVersion() > 2) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mUpdatePopup = PopupMessage.showAppUpdateMessage(ScannerActivity.this, mUILayout, mCountryCode, mUpdatePopup);
                    if (mUpdatePopup != null) {
                        mUpdatePopup.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                mUpdatePopup = null;
                            }
                        });
                    }
                }
            });
            NetworkUtils.postAnalyticsData(this, "minimumVersion", String.valueOf(mixedMetadata.getMinContentVersion()));
        } else {

            if (mUpdatePopup != null && mUpdatePopup.isShowing()) {
                mUpdatePopup.dismiss();
            }
            mUpdatePopup = null;

            if (multiLayerVideo != null) {
                mRenderer.setTypedVideo3D(multiLayerVideo);
                showMessage(PopupMessage.MSG_TYPE_NONE);
                if (state.getTrackableResults().at(0) != null) {
                    mRenderer.getMFadeInHandler().setBlockRendering(true);
                    loadImageLayers(multiLayerVideo, ((ImageTarget) state.getTrackableResults().at(0).getTrackable()).getUniqueTargetId(),
                            state.getTrackableResults().at(0).getTrackable().getName(), new AsyncExecutor.AsyncCallback() {
                                @Override
                                public void onFinished(final String targetId, String targetName) {
                                    mMultiVideoPlayerHelper.load(multiLayerVideo, targetId, targetName);
                                    mRenderer.setImageLayers(mImageLayers);
                                    LogService.log("predictioncall", "image load finished, targetId = " + targetId + "  targetName = " + targetName
                                            + "  videolayercount=" + mMultiVideoPlayerHelper.getLayerCount());
                                    if (mMultiVideoPlayerHelper.getLayerCount() == 0) {
                                        NetworkUtils.callPredictionApi(ScannerActivity.this, targetId);
                                    }
                                }
                            });
                }
            }

        }
    }

    /**
     * On an AsyncExecutor worker, empties the shared mImageLayers and loads a texture for each
     * layer whose type is "image" (case-insensitive), keeping the layer index. The callback then
     * runs on the same worker. For example, layers [video, image, image] produce textures for
     * indices 1 and 2.
     */
    private void loadImageLayers(final TypedVideo3D multiLayerVideo, final String targetId, final String targetName, final AsyncExecutor.AsyncCallback callback) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                mImageLayers.clear();
                for (int i = 0; i < multiLayerVideo.size(); i++) {
                    if (multiLayerVideo.get(i).getType().equalsIgnoreCase("image")) {
                        if (mImageLayers != null) {
                            mImageLayers.add(Texture.loadTextureFromUrl(APIConstants.BASE_URL + multiLayerVideo.get(i).getFilename(), i, getApplication()));
                        }
                    }
                }
                callback.onFinished(targetId, targetName);
            }
        };
        AsyncExecutor.execute(task);
    }

    /**
     * Gson parses mMetaData, which is also what every caller passes in. On a parse exception or a
     * null result, VideoMetadata.getDefaultMetadata builds a fallback from the argument, and the
     * result is always converted to the layered format before it is returned.
     */
    private VideoMetadata createVideoMetaData(String metaDataString) {
        VideoMetadata metadata;
        Gson gson = new Gson();
        try {
            metadata = gson.fromJson(mMetaData, VideoMetadata.class);
            LogService.log(TAG, "metadataparsing 1, obj=" + mMetaData);
            LogService.log(TAG, "metadataparsing 1, obj=" + metadata);
        } catch (Exception e) {
            metadata = VideoMetadata.getDefaultMetadata(metaDataString);
        }
        if (metadata == null) {
            metadata = VideoMetadata.getDefaultMetadata(metaDataString);
        }

        convertToNewJson(metadata);
        return metadata;
    }

    /**
     * Turns the older single-video format into a one-layer Video3D at index 0 that copies the
     * transparency settings and has depth 0. The old video field is then cleared, so metadata
     * already in the layered form is left alone.
     */
    private void convertToNewJson(VideoMetadata metadata) {
        // convert to new JSON structure
        if (metadata.getLocalizedVideo() != null && metadata.getLocalizedVideo3D() == null) {
            metadata.setVideo3D(new Video3D());
            metadata.getLocalizedVideo3D().add(0, new Layer());
            metadata.getLocalizedVideo3D().get(0).setVideo(metadata.getLocalizedVideo());
            metadata.getLocalizedVideo3D().get(0).setIsTransparent(metadata.getIsTransparent());
            metadata.getLocalizedVideo3D().get(0).setColorTransparent(metadata.getColorTransparent());
            metadata.getLocalizedVideo3D().get(0).setThresholdTransparent(metadata.getThresholdTransparent());
            metadata.getLocalizedVideo3D().get(0).setDepth(0);

            metadata.setVideo(null);
        }
    }


    /**
     * Works in whole seconds: countDown = recEndTime/1000 - now/1000. A recording started at 5,200
     * ms ends at 15,700 ms, giving 15 - 5 = 10. Below 1 the recording is stopped and, when
     * openShare is set, the share screen opens once; pauseActivity passes false so no share screen
     * opens on pause. Values from 1 to 10 update the countdown label.
     */
    private void updateRecordingStatus(boolean openShare) {
        int countDown;

        countDown = (int) (recEndTime / 1000) - (int) (System.currentTimeMillis() / 1000);

        if (countDown < 1) {
            // Country code "cn" selects the WeChat share screen; any other code selects the global
            // one.
            final Class shareClass = mCountryCode.equalsIgnoreCase("cn") ? WXEntryActivity.class : ShareActivityGlobal.class;
            captureClicked = false;
            mGlView.stopRecording();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // recording stays true for another 500 ms, so later frames still call this
                    // method; openingShare keeps the share screen from opening twice.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            stopCountDown();
                            recording = false;
                        }
                    }, 500);
                }
            });

            if (openShare && !openingShare) {
                openingShare = true;
                Intent intent = new Intent(this, shareClass);
                intent.putExtra("imageId", mRecordingImageId);
                // Clearing the metadata makes the target's content load afresh when the user
                // returns from sharing.
                mMetaData = null;
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }
        } else if (countDown < 11) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mRecLayout.getVisibility() == View.VISIBLE) {
                        mRecCountDown.setTextColor(Color.WHITE);
                        mRecCountDown.setText(String.valueOf(countDown));
                    } else {
                        mRecCountDown.setTextColor(Color.BLACK);
                        mRecCountDown.setText(R.string.RECORD_LABEL);

                    }
                }
            });
        }
    }

    /**
     * Switches the overlay to playback mode. The video list button is marked clicked at once,
     * before the UI runnable runs, so taps on it are ignored from this point. The record info
     * button appears only when the metadata has localized info to show.
     */
    private void changeCameraIconsToInvisible() {
        mVideoListButton.setClicked(true);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mVideoListButton.setVisibility(View.GONE);
                mCameraRightFrame.setVisibility(View.GONE);
                mCameraLeftFrame.setVisibility(View.GONE);
                mCameraSwapButton.setVisibility(View.GONE);
                mFlashButton.setVisibility(View.GONE);
                mInfoButton.setVisibility(View.GONE);

                if (Utils.deviceLanguageIsChinese()) {
                    mArtistButtonCn.setVisibility(View.GONE);
                    mShopButtonCn.setVisibility(View.GONE);
                }

                VideoMetadata metadata = createVideoMetaData(mMetaData);

                MixedTypeMetadata mixedMetadata = new MixedTypeMetadata();
                if (mMetaData != null) {
                    mixedMetadata = MetadataUtils.createMixedVideoObject(mMetaData, metadata);
                    mixedMetadata.setOldFormatMetadata(metadata);
                }

                if (mixedMetadata != null && mixedMetadata.getLocalizedInfo() == null) {
                    mRecInfoButton.setVisibility(View.GONE);
                } else {
                    mRecInfoButton.setVisibility(View.VISIBLE);

                }
                mRecCountDown.setVisibility(View.VISIBLE);
                mZoomButton.setVisibility(View.GONE);
                mHeadphoneButton.setVisibility(View.GONE);
                showMessage(PopupMessage.MSG_TYPE_NONE);
            }
        });
    }

    public View getmRecLayout() {
        return this.mRecLayout;
    }

    /**
     * Shows the record layout only when content is loaded and the camera frames are hidden, which
     * is the playback state set by changeCameraIconsToInvisible.
     */
    public void showmRecLayout() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getmRecLayout() != null && getmRecLayout().getVisibility() != View.VISIBLE) {
                    if (mMetaData != null && mCameraRightFrame.getVisibility() != View.VISIBLE) {

                        mRecLayout.setVisibility(View.VISIBLE);
                    }
                }
            }

        });
    }

    /**
     * Switches the overlay back to scanning mode. The video list is hidden for Chinese device
     * language or the Ivive build, flash is hidden for Chinese, and dev mode keeps the record
     * button visible. Without a headset the headphone button is shown with its inactive icon.
     */
    private void changeCameraIconsToVisible() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mVideoListButton.setClicked(false);
                if (!(Utils.deviceLanguageIsChinese() || APIConstants.isIviveApp)) {
                    mVideoListButton.setVisibility(View.VISIBLE);
                }
                mCameraRightFrame.setVisibility(View.VISIBLE);
                mCameraLeftFrame.setVisibility(View.VISIBLE);
                if (!Utils.deviceLanguageIsChinese()) {
                    mFlashButton.setVisibility(View.VISIBLE);
                }
                mInfoButton.setVisibility(View.VISIBLE);
                mInfoButton.setImageResource(R.drawable.camera_view_i_help2);
                if (Utils.deviceLanguageIsChinese()) {
                    mArtistButtonCn.setVisibility(View.VISIBLE);
                    mShopButtonCn.setVisibility(View.VISIBLE);
                }
                mZoomButton.setVisibility(View.VISIBLE);
                mRecLayout.setVisibility(View.GONE);
                if (DevModeHelper.getInstance().isDevMode()) {
                    mUILayout.findViewById(R.id.rec_button).setVisibility(View.VISIBLE);
                    mUILayout.findViewById(R.id.rec_info_button).setVisibility(View.GONE);
                    mRecLayout.setVisibility(View.VISIBLE);
                }
                mRecCountDown.setVisibility(View.GONE);
                if (!mHeadsetIsOn) {
                    mHeadphoneButton.setVisibility(View.VISIBLE);
                    mHeadphoneButton.setImageResource(R.drawable.headphones_inactive2);
                }

                if (mRenderer != null) {
                    mRenderer.resetVideoBufferingPercent();
                }
            }
        });
    }

    /**
     * Its only effect is to set layer 0's stored seek position to 0, and only when the fragment
     * container is hidden, the content can play on a texture, and playback has reached its end.
     */
    public void startPlaying(int trackableCount, String targetName, String metaData) {
        // rewind the first layer when playback has reached the end
        if (mFragmentContainer.getVisibility() != View.VISIBLE && mMultiVideoPlayerHelper.isPlayableOnTexture()
                && (mMultiVideoPlayerHelper.getStatus() == VideoPlayerHelper.MEDIA_STATE.PAUSED
                || mMultiVideoPlayerHelper.getStatus() == VideoPlayerHelper.MEDIA_STATE.READY
                || mMultiVideoPlayerHelper.getStatus() == VideoPlayerHelper.MEDIA_STATE.STOPPED
                || mMultiVideoPlayerHelper.getStatus() == VideoPlayerHelper.MEDIA_STATE.REACHED_END)
                && mMultiVideoPlayerHelper.getStatus() == VideoPlayerHelper.MEDIA_STATE.REACHED_END) {
            mSeekPosition[0] = 0;
        }
    }

    /**
     * Creates the GL view, with translucency when Vuforia requires alpha, and the playback
     * renderer. The renderer receives the buffering listeners, the loading-bar textures, one
     * player helper per layer and the multi-player helper. The EGL config comes from GLRecorder so
     * the same surface can be screen-recorded.
     */
    private void initApplicationAR() {
        LogService.log(TAG, "issue165 initApplicationAR, ");
        boolean translucent = Vuforia.requiresAlpha();
        mGlView = new SolvoVexApplicationGLView(this);
        mGlView.init(translucent, 24, 0);
        mRenderer = new VideoPlaybackRenderer(this, solvoVexApplicationSession);
        mMultiVideoPlayerHelper.setBufferingListener(mRenderer);
        mMultiVideoPlayerHelper.setBufferingStateChangeListener(this);
        mRenderer.setTextures(mTextures);
        for (int i = 0; i < NUM_LAYERS; i++) {
            mRenderer.setVideoPlayerHelper(i, mVideoPlayerHelper[i]);
            if (mMovieName[i] != null) {
                mRenderer.requestLoad(i, mMovieName[i], 0, false);
            }
        }
        mRenderer.setMultiVideoPlayerHelper(mMultiVideoPlayerHelper);
        mGlView.setEGLConfigChooser(GLRecorder.getEGLConfigChooser());
        mGlView.setRenderer(mRenderer);
        mRenderer.setVideoPath(getApplicationContext().getFilesDir().getAbsolutePath());
        mRenderer.getTargetPositiveDimension().setData(new float[]{0f, 0f, 0f});
    }

    /**
     * True from pauseActivity until the end of onResume.
     */
    private boolean paused = false;

    public boolean isPaused() {
        return paused;
    }

    /**
     * During a camera swap the activity pauses here, in onPause; otherwise onStop does it.
     * Resetting isFirstImageTargetInState lets the same target resume once after returning.
     */
    @Override
    protected void onPause() {
        LogService.log(TAG, "handleMetadataReload2, onPause");
        super.onPause();
        isFirstImageTargetInState = true;
        if (swappingCamera) {
            pauseActivity();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!swappingCamera) {
            pauseActivity();
        }
    }

    /**
     * While the metadata view is open, the camera and AR are already stopped and only the
     * receivers are unregistered. Otherwise orientation tracking and recording are stopped: a
     * running recording ends at once without the share screen. The update dialog is closed, volume
     * keys and stream volume are restored, trackers are deinitialized, and AR is paused.
     */
    private void pauseActivity() {
        paused = true;
        if (!cameraStopped) {
            mOrientationHelper.deinit();

            try {
                GLRecorder.stopRecording();
            } catch (Exception e) {
                e.printStackTrace();
            }

            mMetaData = null;
            if (recording) {
                recEndTime = System.currentTimeMillis();
                updateRecordingStatus(false);
                recording = false;
            }

            if (mUpdatePopup != null) {
                mUpdatePopup.dismiss();
                mUpdatePopup = null;
            }

            mMultiVideoPlayerHelper.cancelHeadphoneAlerts();
            stopRecording();
            // Disable ability to adjust volume with hardware buttons
            setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);

            mMultiVideoPlayerHelper.pause();
            restoreStreamVolume();

            if (Utils.getTargetFinder() != null) {
                doDeinitTrackers();
            }

            pauseAR();
        }
        // unregisterReceiver throws IllegalArgumentException when a receiver is not registered, as
        // after a failed register; that case is ignored.
        try {
            unregisterReceiver(mIntentReceiver);
        } catch (IllegalArgumentException e) {
        }
        try {
            unregisterReceiver(mHeadsetIntentReceiver);
        } catch (IllegalArgumentException e) {
        }
    }

    /**
     * Unless the metadata view is open, returns to a clean scanning state: no metadata, no
     * recording, timers restarted and AR resumed with the current camera direction. The music
     * stream is muted after its volume is saved. The connectivity and headset receivers are
     * registered on every resume.
     */
    @Override
    protected void onResume() {
        LogService.log(TAG, "handleMetadataReload2, onResume");
        super.onResume();
        justStarted = false;
        if (!cameraStopped) {
            UiUtils.setRecordingBorderWidth(mUILayout.findViewById(R.id.left_animated_rec_border),
                    mUILayout.findViewById(R.id.right_animated_rec_border), 1);
            UiUtils.setCameraViewToFullScreen(mGlView);
            mRecordingImageId = null;
            mMetaData = null;
            changeCameraIconsToVisible();
            mOrientationHelper.init(this);
            overridePendingTransition(0, 0);
            mFlashButton.setSelected(false);
            mRecCountDown.setRotation(0);
            captureClicked = false;
            recording = false;
            openingShare = false;

            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mStartScanning = System.currentTimeMillis();
            mLastLowLightAlert = System.currentTimeMillis();
            resumeAR(cameraDirection);

            // When the intent asks for no animation, the start view is hidden at once;
            // initStartAnimation still runs so startAnimationFinished is set after 3000 ms.
            if (!getIntent().getBooleanExtra("showanimation", true)) {
                findViewById(R.id.start_animation_view).setVisibility(View.GONE);
            }
            initStartAnimation();

            storeStreamVolumeAndMute();


            // A new receiver is created on each resume and registered below; pauseActivity
            // unregisters it.
            mHeadsetIntentReceiver = new HeadsetIntentReceiver();

            standByTimer = System.currentTimeMillis();
            mStandby = false;
            swappingCamera = false;
            mUILayout.findViewById(R.id.rec_info_button).setVisibility(View.VISIBLE);
            if (DevModeHelper.getInstance().isDevMode()) {
                mUILayout.findViewById(R.id.rec_button).setVisibility(View.VISIBLE);
                mUILayout.findViewById(R.id.rec_info_button).setVisibility(View.GONE);
                mRecLayout.setVisibility(View.VISIBLE);

            }

            if (!Utils.deviceLanguageIsChinese()) {
                mFlashButton.setVisibility(View.VISIBLE);
            }

        }
        // The info button icon follows whether the info popup is the one currently shown.
        try {
            if (mPopupMessage.getMessageType() == PopupMessage.MSG_TYPE_ICON_INFO) {
                mInfoButton.setImageResource(R.drawable.camera_view_i_help_active2);
            } else {
                mInfoButton.setImageResource(R.drawable.camera_view_i_help2);
            }
        } catch (Exception e) {
            LogService.log("error", "Can't update info button state.");
        }

        try {
            registerReceiver(mIntentReceiver, mIntentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }

        IntentFilter filt = new IntentFilter("android.intent.action.HEADSET_PLUG");
        filt.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filt.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        try {
            registerReceiver(mHeadsetIntentReceiver, filt);
        } catch (Exception e) {
            e.printStackTrace();
        }
        paused = false;
    }

    /**
     * On each connectivity change, shows the no-network popup when offline. When online it removes
     * that popup and starts AR initialization if the session is not running, creating the session
     * first if needed.
     */
    private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!NetworkUtils.hasNetworkConnection(context)) {
                showNoNetworkPopup();
            } else {
                if (mPopupMessage.getMessageType() == PopupMessage.MSG_TYPE_NO_CONN) {
                    showMessage(PopupMessage.MSG_TYPE_NONE);
                }
                if (solvoVexApplicationSession == null) {
                    solvoVexApplicationSession = new SolvoVexApplicationSession(ScannerActivity.this);
                }
                if (!solvoVexApplicationSession.isARRunning()) {
                    solvoVexApplicationSession.initAR(ScannerActivity.this, 0);
                }
            }
        }
    };

    private IntentFilter mIntentFilter;
    private HeadsetIntentReceiver mHeadsetIntentReceiver;

    public boolean isOpeningShare() {
        return openingShare;
    }

    /**
     * The no-network popup never replaces another message; it appears only when no popup is shown.
     */
    @Override
    public void showNoNetworkPopup() {
        if (mPopupMessage.getMessageType() == PopupMessage.MSG_TYPE_NONE) {
            showMessage(PopupMessage.MSG_TYPE_NO_CONN);
            NetworkUtils.postAnalyticsData(this, "noInternet", "");
        }
    }

    // Pauses the AR session
    private void pauseAR() {
        try {
            solvoVexApplicationSession.pauseAR();
        } catch (SolvoVexApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * A failed resume is logged and not rethrown, so onResume always completes.
     */
    private void resumeAR(int direction) {
        try {
            solvoVexApplicationSession.resumeAR(direction);
        } catch (Exception e) {
            e.printStackTrace();
            LogService.log("resumear", "failed, error = " + e);
        }
    }

    /**
     * Shows the record button and record layout for dev mode and resizes the camera view to full
     * screen.
     */
    @Override
    public void devModeEnabled() {
        mRecButton.setVisibility(View.VISIBLE);
        if (DevModeHelper.getInstance().isDevMode()) {
            mUILayout.findViewById(R.id.rec_button).setVisibility(View.VISIBLE);
            mUILayout.findViewById(R.id.rec_info_button).setVisibility(View.GONE);
            mRecLayout.setVisibility(View.VISIBLE);
        }
        UiUtils.setCameraViewToFullScreen(mGlView);
    }


    /**
     * The current music volume is saved before muting, so restoreStreamVolume and
     * adjustSoundVolume can bring it back.
     */
    private void storeStreamVolumeAndMute() {
        AudioManager amanager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mStreamVolume = amanager.getStreamVolume(AudioManager.STREAM_MUSIC);
        amanager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
    }

    private void restoreStreamVolume() {
        AudioManager amanager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        amanager.setStreamVolume(AudioManager.STREAM_MUSIC, mStreamVolume, 0);
    }

    /**
     * Content that needs headphones plays at the saved volume with a headset and muted without
     * one; the headphone button shows only when muted and nothing is playing. Content that may
     * play aloud always gets the saved volume, and the button is hidden when a headset is
     * connected. Any exception is logged and swallowed.
     */
    private void adjustSoundVolume() {
        try {
            final AudioManager amanager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            if (!videoCanBeLoud) {
                if (amanager.isWiredHeadsetOn() || isBluetoothHeadsetConnected()) {
                    amanager.setStreamVolume(AudioManager.STREAM_MUSIC, mStreamVolume, 0);
                    mHeadsetIsOn = true;

                    if (mVideoPlayerHelper != null && mVideoPlayerHelper[0] != null) {
                        mVideoPlayerHelper[0].setHeadphoneIsPlugged(mHeadsetIsOn);
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mHeadphoneButton.setVisibility(View.GONE);
                        }
                    });
                } else {
                    amanager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                    mHeadsetIsOn = false;
                    if (mVideoPlayerHelper != null && mVideoPlayerHelper[0] != null) {
                        mVideoPlayerHelper[0].setHeadphoneIsPlugged(mHeadsetIsOn);
                    }
                    // show the headphone button while no video is playing
                    if (mMultiVideoPlayerHelper.getStatus() != VideoPlayerHelper.MEDIA_STATE.PLAYING) {
                        // If the call comes from a background thread, setting visibility directly
                        // throws, and the change is repeated on the UI thread.
                        try {
                            mHeadphoneButton.setVisibility(View.VISIBLE);

                        } catch (Exception e) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mHeadphoneButton.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    }
                }
            } else {
                amanager.setStreamVolume(AudioManager.STREAM_MUSIC, mStreamVolume, 0);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (amanager.isWiredHeadsetOn() || isBluetoothHeadsetConnected()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mHeadphoneButton.setVisibility(View.GONE);
                                }
                            });
                        }
                    }
                });
            }
        } catch (Exception e) {
            LogService.log("ERROR", "can't adjust sound volume, error = " + e);
        }
    }

    /**
     * Volume keys cannot unmute content that needs headphones when no headset is connected: the
     * stream is forced back to 0 and the key counts as handled. In every other case the current
     * level is stored in mStreamVolume so later restores use it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean result = super.onKeyDown(keyCode, event);
        AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (!mHeadsetIsOn && !videoCanBeLoud) {
                audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                result = true;
            } else {
                mStreamVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
            }
            if (videoCanBeLoud) {
                mStreamVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
            }
        }
        return result;
    }

    /**
     * Re-applies the volume rules on wired headset plug events and on Bluetooth connection
     * changes. It then records "pluggedIn" with a start time, or "pluggedOff" with the time the
     * headphones were in use.
     */
    public class HeadsetIntentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BluetoothDevice.ACTION_ACL_CONNECTED) || (intent.getAction().equals(BluetoothDevice.ACTION_ACL_DISCONNECTED))
                    || (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG))) {
                adjustSoundVolume();
                AudioManager amanager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
                if (amanager.isWiredHeadsetOn() || isBluetoothHeadsetConnected()) {
                    TimerUtil.getInstance().setHeadPhonesPluggedInStartTime(System.currentTimeMillis());
                    NetworkUtils.postAnalyticsData(ScannerActivity.this, "headphones", "pluggedIn");
                } else {
                    NetworkUtils.postAnalyticsData(ScannerActivity.this, "headphones", "pluggedOff", TimerUtil.getInstance().getHeadPhoneDuration());
                }
            }
        }
    }

    /**
     * True only when a Bluetooth adapter exists, is enabled, and reports the headset profile as
     * connected.
     */
    public static boolean isBluetoothHeadsetConnected() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled()
                && bluetoothAdapter.getProfileConnectionState(BluetoothHeadset.HEADSET) == BluetoothHeadset.STATE_CONNECTED;
    }

    /**
     * Closes any earlier error dialog before showing the new one; the dialog cannot be cancelled,
     * and OK finishes the activity.
     */
    public void showInitializationErrorMessage(final String message) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (mErrorDialog != null) {
                    mErrorDialog.dismiss();
                }

                // Generates an Alert Dialog to show the error message
                AlertDialog.Builder builder = new AlertDialog.Builder(ScannerActivity.this);
                builder
                        .setMessage(message)
                        .setTitle(getString(R.string.INIT_ERROR))
                        .setCancelable(false)
                        .setIcon(0)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        finish();
                                    }
                                });
                mErrorDialog = builder.create();
                mErrorDialog.show();
            }
        });

    }

    /**
     * Runs at most once every 10 s, and lastConnectionTestTime is updated even when a test is
     * already running, so a skipped attempt also waits 10 s. The tester downloads a 100k test
     * image and reports the result against CONNECTION_SPEED_MIN (1500); the result listener clears
     * connectionTesting.
     */
    private void checkConnectionQuality() {
        if (System.currentTimeMillis() - lastConnectionTestTime > connectionTestDelay) {
            lastConnectionTestTime = System.currentTimeMillis();
            if (!connectionTesting) {
                connectionTesting = true;
                ConnectionClassManager.getInstance().reset();
                ConnectionQualityTester tester = new ConnectionQualityTester();
                tester.setOnConnectionQualityTestedListener(new ConnectionQualityTester.OnConnectionTestedListener() {
                    @Override
                    public void onTestDone(final ConnectionQuality quality, double measuredSpeed, String country, boolean playing) {
                        connectionTesting = false;
                        showPoorConnectionMessage(quality, CONNECTION_SPEED_MIN, measuredSpeed, playing);

                    }
                });

                // With the country not yet known the flag is cleared again, so the next check
                // after 10 s can start a test.
                if (mCountryCode != null) {
                    // The test server depends on the detected country. No test is started until
                    // the location callback has set mCountryCode; until then a later check retries.
                    if (mCountryCode.equalsIgnoreCase("cn")) {
                        tester.getConnectionQuality(APIConstants.BASE_URL_CN + "data_test/100k.jpg");
                    } else {
                        tester.getConnectionQuality(APIConstants.BASE_URL + "data_test/100k.jpg");
                    }
                } else {
                    connectionTesting = false;
                }
            }
        }
    }

    /**
     * Bandwidth is reported to analytics at most once per 50 s. A speed below minSpeed shows the
     * slow-connection message only over no popup or the 7-second popup, and only after the first 6
     * s. A speed at or above minSpeed removes the slow-connection message if it is shown.
     */
    private void showPoorConnectionMessage(ConnectionQuality quality, double minSpeed, double measuredSpeed, boolean playing) {

        if (TimerUtil.getInstance().getTimeSinceLastBandwidthReport() > 50000) {
            NetworkUtils.postAnalyticsData(this, "internetBandwidth", String.valueOf((int) measuredSpeed));
            TimerUtil.getInstance().setLastBandwidthReportTime(System.currentTimeMillis());
        }

        LogService.log("connectionTester", "minSpeed=" + minSpeed + "  measuredSpeed=" + measuredSpeed);
        if (minSpeed > measuredSpeed) {
            if (mPopupMessage.getMessageType() == PopupMessage.MSG_TYPE_NONE || mPopupMessage.getMessageType() == PopupMessage.MSG_TYPE_7SEC) {

                if (System.currentTimeMillis() - startTime > 6000) {//6sec
                    showMessage(PopupMessage.MSG_TYPE_SLOW_CONN);
                    NetworkUtils.postAnalyticsData(this, "slowInternet", "");
                }
            }
        } else {
            // speed good, if slow conn message is displayed close it
            if (mPopupMessage.getMessageType() == PopupMessage.MSG_TYPE_SLOW_CONN) {
                showMessage(PopupMessage.MSG_TYPE_NONE);
            }
        }
    }

    /**
     * Forwarded to the renderer once it exists; calls before onInitARDone are dropped.
     */
    @Override
    public void setRotationAngle(float angle) {
        if (mRenderer != null) {
            mRenderer.setRotationAngle(angle);
        }
    }

    /**
     * True from startScreenRecording until the countdown ends, pauseActivity runs, or recording
     * fails; while set, taps do not open the metadata view.
     */
    private boolean recording;


    /**
     * Blocks a second recording while one is being captured; updateRecordingStatus, the error
     * callback and onResume clear it.
     */
    private boolean captureClicked = false;
    private OrientationHelper mOrientationHelper;
    private int mRotation = 0;
    private int recordedVideoRotation = 0;
    private static final int START_ANIMATION_DURATION = 3000;
    private static final SparseIntArray ORIENTATIONS = new SparseIntArray();

    /**
     * Any frame with PLAYING status resets the timer. Standby starts once 60 s pass without a
     * reset, if it has not started yet and the window has focus.
     */
    private void checkStandByMode() {
        if (mVideoPlayerHelper != null && mVideoPlayerHelper.length > 0 && mVideoPlayerHelper[0] != null) {
            if (mMultiVideoPlayerHelper.getStatus() == VideoPlayerHelper.MEDIA_STATE.PLAYING) {
                standByTimer = System.currentTimeMillis();
            }
        }

        if (System.currentTimeMillis() - standByTimer > standByDelay && !mStandby && hasWindowFocus()) {
            standby();
        }
    }

    /**
     * Turns off the torch and opens the standby screen: StandByActivity for Chinese language or
     * the Ivive build, otherwise VideoListActivity, both flagged with STANDBY_FLAG. mStandby stays
     * true until onResume.
     */
    private void standby() {
        mStandby = true;
        CameraDevice.getInstance().setFlashTorchMode(false);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mFlashButton.setSelected(false);
            }
        });

        Intent intent;
        if (Utils.deviceLanguageIsChinese() || APIConstants.isIviveApp) {
            intent = new Intent(this, StandByActivity.class);
        } else {
            intent = new Intent(this, VideoListActivity.class);
        }
        intent.putExtra(VideoListActivity.STANDBY_FLAG, true);
        NetworkUtils.postAnalyticsData(this, "wakeUpScreen", "opened");
        startActivity(intent);
    }


    /**
     * No popup is shown while the metadata layout is visible, so popups cannot cover it.
     */
    private void showMessage(int messageType) {
        if (mUILayout.findViewById(R.id.metadata_layout).getVisibility() != View.VISIBLE) {
            mPopupMessage.showMessage(this, messageType, Utils.deviceLanguageIsChinese());
        }
    }


    /**
     * Samples bandwidth for 1 s on the UI thread while connectionTesting blocks other tests. If
     * the first layer is still playing and buffering, the measured speed is checked against 2000.
     * If it is playing without buffering, a speed of 2001 is passed so any slow-connection message
     * is removed.
     */
    private void testVideoDownloadSpeed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DeviceBandwidthSampler.getInstance().startSampling();
                Handler h = new Handler();
                connectionTesting = true;
                h.postDelayed(new Runnable() {
                    public void run() {
                        // speed when playing and waiting
                        ConnectionQuality quality = ConnectionClassManager.getInstance().getCurrentBandwidthQuality();
                        double speed = ConnectionClassManager.getInstance().getDownloadKBitsPerSecond();
                        ConnectionClassManager.getInstance().reset();
                        if (mVideoPlayerHelper[0] != null && mVideoPlayerHelper[0].getStatus() == VideoPlayerHelper.MEDIA_STATE.PLAYING) {
                            // if currently buffering show message
                            if (mMultiVideoPlayerHelper.isVideoBuffering()) {
                                showPoorConnectionMessage(quality, CONNECTION_SPEED_MIN_PLAYING, speed, true);
                            } else {
                                // no buffering remove the message regardless of speed
                                showPoorConnectionMessage(ConnectionQuality.EXCELLENT, CONNECTION_SPEED_MIN_PLAYING, CONNECTION_SPEED_MIN_PLAYING + 1, true);
                            }
                        }

                        DeviceBandwidthSampler.getInstance().stopSampling();
                        connectionTesting = false;
                    }
                }, 1000);
            }
        });
    }

    /**
     * Only resets the recording flag and restores the record button and label on the UI thread;
     * mGlView's recording is stopped elsewhere.
     */
    public void stopRecording() {
        if (recording) {
            recording = false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mRecCountDown.setTextColor(Color.BLACK);
                    mRecCountDown.setText(R.string.RECORD_LABEL);
                    mRecButton.setImageResource(R.drawable.solvovex_share_0009_record2);
                }
            });
        }
    }

    /**
     * Toggles the camera direction and opens StandByActivity with no animation. Leaving the
     * activity runs pauseActivity from onPause, since swappingCamera is set, and onResume later
     * calls resumeAR with the new direction. mStandby keeps standby from starting during the swap.
     */
    private void swapCamera(boolean changeTimer) {

        if (changeTimer) {
            standByTimer = System.currentTimeMillis();
        }

        mStandby = true;
        cameraDirection = cameraDirection == CameraDevice.CAMERA_DIRECTION.CAMERA_DIRECTION_FRONT
                ? CameraDevice.CAMERA_DIRECTION.CAMERA_DIRECTION_BACK : CameraDevice.CAMERA_DIRECTION.CAMERA_DIRECTION_FRONT;
        CameraDevice.getInstance().setFlashTorchMode(false);
        mFlashButton.setSelected(false);
        Intent intent = new Intent(this, StandByActivity.class);

        intent.putExtra("finishImmediatly", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    static {
        // Maps display rotations to degrees: 0 to 90, 90 to 0, 180 to 270 and 270 to 180.
        ORIENTATIONS.append(Surface.ROTATION_0, 90);
        ORIENTATIONS.append(Surface.ROTATION_90, 0);
        ORIENTATIONS.append(Surface.ROTATION_180, 270);
        ORIENTATIONS.append(Surface.ROTATION_270, 180);
    }


    /**
     * Inflates the overlay, finds its views and binds the button listeners; most buttons do
     * nothing while the fragment container is visible. The overlay starts with a black background
     * that covers the screen until onInitARDone makes it transparent. mPopupMessage is created
     * here, so showMessage works only after this method has run.
     */
    private void startUI() {
        // Inflates the Overlay Layout to be displayed above the Camera View
        mUILayout = (ConstraintLayout) View.inflate(this, R.layout.activity_scanner_overlay, null);

        mFragmentContainer = (FrameLayout) mUILayout.findViewById(R.id.scanner_activity_container_fl);
        mCameraRightFrame = (ImageView) mUILayout.findViewById(R.id.camera_right_frame);
        mCameraLeftFrame = (ImageView) mUILayout.findViewById(R.id.camera_left_frame);
        mCameraSwapButton = (ImageView) mUILayout.findViewById(R.id.camera_swap_button);
        mCameraSwapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetworkUtils.sendFirebaseEvent(ScannerActivity.this, "cameraButton", "cameraButton");
                if (!swappingCamera) {
                    swappingCamera = true;
                    swapCamera(false);
                }
            }
        });
        mFlashButton = (ImageView) mUILayout.findViewById(R.id.flashButton);
        mFlashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetworkUtils.sendFirebaseEvent(ScannerActivity.this, "lightButton", "lightButton");
                // The torch toggles only while the fragment container is hidden, and the button's
                // selected state mirrors the torch.
                if (mFragmentContainer.getVisibility() == View.INVISIBLE || mFragmentContainer.getVisibility() == View.GONE) {
                    if (mFlashButton.isSelected()) {
                        CameraDevice.getInstance().setFlashTorchMode(false);
                        mFlashButton.setSelected(false);
                        NetworkUtils.postAnalyticsData(ScannerActivity.this, "lightButton", "off");
                    } else {
                        CameraDevice.getInstance().setFlashTorchMode(true);
                        mFlashButton.setSelected(true);
                        NetworkUtils.postAnalyticsData(ScannerActivity.this, "lightButton", "on");
                    }
                }
            }
        });
        mInfoButton = (ImageView) mUILayout.findViewById(R.id.infoButton);
        mInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetworkUtils.sendFirebaseEvent(ScannerActivity.this, "information", "information");
                // Tapping info toggles the info popup; opening it also resets the headphone icon,
                // since only one popup shows at a time.
                if (mPopupMessage.getMessageType() != PopupMessage.MSG_TYPE_ICON_INFO) {
                    showMessage(PopupMessage.MSG_TYPE_ICON_INFO);
                    mInfoButton.setImageResource(R.drawable.camera_view_i_help_active2);
                    mHeadphoneButton.setImageResource(R.drawable.headphones_inactive2);
                    NetworkUtils.postAnalyticsData(ScannerActivity.this, "information", "on");
                } else {
                    showMessage(PopupMessage.MSG_TYPE_NONE);
                    mInfoButton.setImageResource(R.drawable.camera_view_i_help2);
                    NetworkUtils.postAnalyticsData(ScannerActivity.this, "information", "off");
                }

            }
        });

        mZoomButton = mUILayout.findViewById(R.id.zoomLayout);
        mZoomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                standByTimer = System.currentTimeMillis();
                NetworkUtils.sendFirebaseEvent(ScannerActivity.this, "zoomButton", "zoomButton");
                // The zoom button toggles between the ends of the range: exactly 1 becomes 3, and
                // any other factor becomes 1. For example, 2.2 left by a pinch becomes 1.
                if (mFragmentContainer.getVisibility() != View.VISIBLE && mRenderer != null) {
                    float factor = mRenderer.getCameraZoomFactor();
                    factor = factor == CAMERA_SCALE_MIN ? CAMERA_SCALE_MAX : CAMERA_SCALE_MIN;
                    UiUtils.setZoomFactorView(getApplicationContext(), mZoomFactorView, factor);
                    mRenderer.setCameraZoomFactor(factor);
                    NetworkUtils.postAnalyticsData(ScannerActivity.this, "zoomButton", String.valueOf(factor));
                }
            }
        });

        mZoomFactorView = (ImageView) mUILayout.findViewById(R.id.zoomFactorView);
        setZoomListeners();


        mHeadphoneButton = (ImageView) mUILayout.findViewById(R.id.headphoneButton);
        mHeadphoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetworkUtils.sendFirebaseEvent(ScannerActivity.this, "headphonesButton", "headphonesButton");
                // Tapping the headphone button toggles the headphones popup and resets the info
                // icon.
                if (mPopupMessage.getMessageType() != PopupMessage.MSG_TYPE_HEADPHONES) {
                    showMessage(PopupMessage.MSG_TYPE_HEADPHONES);
                    mHeadphoneButton.setImageResource(R.drawable.headphones_active2);
                    mInfoButton.setImageResource(R.drawable.camera_view_i_help2);
                    NetworkUtils.postAnalyticsData(ScannerActivity.this, "headphonesButton", "on");
                } else {
                    showMessage(PopupMessage.MSG_TYPE_NONE);
                    mHeadphoneButton.setImageResource(R.drawable.headphones_inactive2);
                    NetworkUtils.postAnalyticsData(ScannerActivity.this, "headphonesButton", "off");
                }

            }
        });

        mRecButton = (ImageView) mUILayout.findViewById(R.id.rec_button);

        mRecLayout = mUILayout.findViewById(R.id.rec_layout);
        mRecInfoButton = (ImageView) mUILayout.findViewById(R.id.rec_info_button);
        mRecButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NetworkUtils.sendFirebaseEvent(ScannerActivity.this, "recordButton", "recordButton");
                // The first tap starts a recording; a tap during one sets recEndTime to now, so
                // the next frame's countdown drops below 1 and stops it.
                if (!recording) {
                    mRecButton.setImageResource(R.drawable.solvovex_share_0010_record_started2);
                    startScreenRecording();
                } else {
                    recEndTime = System.currentTimeMillis();
                }
            }
        });


        mArtistButtonCn = (ImageView) mUILayout.findViewById(R.id.artist_button);
        mArtistButtonCn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetworkUtils.sendFirebaseEvent(ScannerActivity.this, "artistButtonCn", "artistButtonCn");

                String url = "https://www.arviewer-cn.example/mobileweb/workslist";
                startWebViewCn(url, ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        });

        mShopButtonCn = (ImageView) mUILayout.findViewById(R.id.shop_button);
        mShopButtonCn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetworkUtils.sendFirebaseEvent(ScannerActivity.this, "shopButtonCn", "shopButtonCn");

                String url = "https://www.arviewer-cn.example/mobileweb/derivativelist";
                startWebViewCn(url, ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        });

        mRecCountDown = (TextView) mUILayout.findViewById(R.id.rec_count_down);
        mVideoListButton = (CustomImageView) mUILayout.findViewById(R.id.video_list_button);
        if (mVideoListButton != null) {
            mVideoListButton.setOnClickListener(view -> {
                // The video list opens only while the button is not marked clicked;
                // changeCameraIconsToInvisible marks it during playback.
                if (!mVideoListButton.isClicked()) {
                    startActivity(new Intent(this, VideoListActivity.class));
                }
            });
        }
        mPopupMessage = new PopupMessage(ScannerActivity.this, mUILayout);

        // Add the overlay to the view
        mUILayout.setVisibility(View.VISIBLE);
        mUILayout.setBackgroundColor(Color.BLACK);
        addContentView(mUILayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // The Ivive build hides the video list button while keeping its space in the layout.
        if (APIConstants.isIviveApp) {
            findViewById(R.id.video_list_button).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Starts only when no capture is running and the GL view exists. The fade-in restarts over
     * 1000 ms so the recording begins with it, and recording failures reset the state on the UI
     * thread. The end time is now + 10,500 ms, which shows as 10 s; dev mode moves it far ahead,
     * and a second tap in dev mode ends it.
     */
    private void startScreenRecording() {
        if (!captureClicked && mGlView != null) {
            mRecordingImageId = mLastTrackedImageId;
            captureClicked = true;
            mRenderer.getMFadeInHandler().endFadeInEffect();
            VideoMetadata metadata = createVideoMetaData(mMetaData);
            MixedTypeMetadata mixedMetadata = MetadataUtils.createMixedVideoObject(mMetaData, metadata);
            mRenderer.getMFadeInHandler().startFadeInEffect(1000, mixedMetadata.getNoFading());

            mGlView.startRecording(mRotation, new SolvoVexApplicationGLView.ErrorCallback() {
                @Override
                public void onError(Exception e) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            captureClicked = false;
                            UiUtils.showToast(getApplicationContext(), getApplicationContext().getString(R.string.recording_not_supported), Toast.LENGTH_LONG);
                            stopCountDown();
                            recording = false;
                            recEndTime = 0;
                            NetworkUtils.postAnalyticsData(ScannerActivity.this, "error", "screen recording failed");
                        }
                    });
                }
            });
            changeCameraIconsToInvisible();
            mUILayout.findViewById(R.id.rec_info_button).setVisibility(View.GONE);
            startCountDown();
            recEndTime = System.currentTimeMillis() + 10500;
            if (DevModeHelper.getInstance().isDevMode()) {
                recEndTime = System.currentTimeMillis() + 1471228928;
            }
            recording = true;
            NetworkUtils.postAnalyticsData(this, "recordButton", "");
        } else if (captureClicked && DevModeHelper.getInstance().isDevMode()) {
            recEndTime = System.currentTimeMillis();
        }
    }

    /**
     * Passes the URL, the orientation and the click time to WebViewActivity.
     */
    private void startWebViewCn(String webViewUrl, int webViewOrientation) {
        Intent intent = new Intent(this, WebViewActivity.class);
        long clickTime = System.currentTimeMillis();
        intent.putExtra("web_view_url", webViewUrl);
        intent.putExtra("web_view_orientation", webViewOrientation);
        intent.putExtra("clickTime", clickTime);
        startActivity(intent);
    }

    /**
     * In dev mode the label is not set to 10, since the end time lies far ahead.
     */
    private void startCountDown() {
        mRecButton.setImageResource(R.drawable.solvovex_share_0010_record_started2);
        if (!DevModeHelper.getInstance().isDevMode()) {
            mRecCountDown.setText(String.valueOf(10));
        }
    }

    private void stopCountDown() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mRecButton.setImageResource(R.drawable.solvovex_share_0009_record2);
                mRecCountDown.setText("");
            }
        });
    }


    /**
     * Loads the 101 loading-bar frames, bar_0 to bar_100, from the APK assets in order.
     */
    private void loadTextures() {
        // loading bar frames from the apk assets
        for (int i = 0; i <= 100; i++) {
            mTextures.add(Texture.loadTextureFromApk("loadingbar/bar_" + i + ".png", getAssets()));
        }
    }

    /**
     * Releases every layer's player, stops AR, and empties the textures and image layers;
     * mTextures becomes null, so nothing may use it after this point.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        for (int i = 0; i < NUM_LAYERS; i++) {
            if (mVideoPlayerHelper[i] != null) {
                mVideoPlayerHelper[i].deinit();
            }
            mVideoPlayerHelper[i] = null;
        }

        try {
            LogService.log("undestroyed", "----call-stopAR 2");
            solvoVexApplicationSession.stopAR();
        } catch (SolvoVexApplicationException e) {
            Log.e(TAG, e.getString());
        }

        // Clear and destroy textures array
        mTextures.clear();
        mTextures = null;

        // Clear and destroy image layers array
        mImageLayers.clear();
        mImageLayers = new LayerVector();

        System.gc();
    }

    /**
     * Two or more fingers go to the scale detector and mark a zoom. A single-finger release after
     * a zoom only clears the mark; otherwise a release inside target 0 opens the metadata view
     * unless recording. Returning false lets the overlay's own click handling still run.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setZoomListeners() {
        scaleGestureDetector = new ScaleGestureDetector(this, new ScaleListener());
        mUILayout.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getPointerCount() > 1) {
                    scaleGestureDetector.onTouchEvent(motionEvent);
                    zooming = true;
                } else {
                    if (motionEvent.getActionMasked() == MotionEvent.ACTION_UP) {
                        if (zooming) {
                            zooming = false;
                        } else if (mRenderer != null && mRenderer.isTapOnScreenInsideTarget(0, motionEvent.getX(), motionEvent.getY())) {
                            if (!recording && !recordingAnimationIsRunning) {

                                NetworkUtils.postAnalyticsData(ScannerActivity.this, "metaDataImageClicked", mLastTrackedImageId);

                                showArtworkMetadata();
                            }
                        }
                    }
                }
                return false;
            }
        });
    }

    /**
     * Each scale step multiplies the current zoom and clamps it to 1..3; for example, 2.5 * 1.4 =
     * 3.5 becomes 3. The end of the gesture reports a zoom event to analytics.
     */
    class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (mRenderer != null && mFragmentContainer.getVisibility() != View.VISIBLE) {
                float factor = mRenderer.getCameraZoomFactor() * detector.getScaleFactor();
                factor = factor > CAMERA_SCALE_MAX ? CAMERA_SCALE_MAX : factor;
                factor = factor < CAMERA_SCALE_MIN ? CAMERA_SCALE_MIN : factor;
                UiUtils.setZoomFactorView(getApplicationContext(), mZoomFactorView, factor);
                mRenderer.setCameraZoomFactor(factor);
            }

            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            if (mRenderer != null) {
                float factor = mRenderer.getCameraZoomFactor() * detector.getScaleFactor();
                NetworkUtils.postAnalyticsData(ScannerActivity.this, "zoom", String.valueOf(factor));
            }
        }
    }
}
