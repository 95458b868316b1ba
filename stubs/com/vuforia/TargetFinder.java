// Stand-in for the AR engine's cloud recognition (not the real engine). The "cloud" is the target
// list in cloud_targets.tsv next to this class (one target a line: name, unique id, target size,
// metadata string, tab-separated; # starts a comment). While recognition runs, a listed target whose
// name is the picture the camera shows is reported once (status 2) until the trackables are cleared.
// Init and recognition need a network connection.
package com.vuforia;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class TargetFinder {
    public static final int INIT_SUCCESS = 2;
    public static final int INIT_ERROR_NO_NETWORK_CONNECTION = -1;
    private static final int INIT_DEFAULT = 0;
    private static final int INIT_ERROR_SERVICE_NOT_AVAILABLE = -2;

    // updateQueryResults statuses
    private static final int UPDATE_NO_MATCH = 0;
    public static final int UPDATE_RESULTS_AVAILABLE = 2;
    private static final int UPDATE_ERROR_NO_NETWORK_CONNECTION = -3;

    private volatile int mInitState = INIT_DEFAULT;
    private volatile boolean mRecognizing;
    private final Map<String, CloudRecoSearchResult> mCloud = new HashMap<>();
    private final Set<String> mReported = new HashSet<>();
    private final Map<String, ImageTarget> mEnabled = new HashMap<>();

    TargetFinder() {
    }

    /** Connects to the cloud and reads its targets; init has finished when this returns. */
    public synchronized boolean startInit(String accessKey, String secretKey) {
        if (!Vuforia.hasNetwork()) {
            mInitState = INIT_ERROR_NO_NETWORK_CONNECTION;
            return true;
        }
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                TargetFinder.class.getResourceAsStream("cloud_targets.tsv"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                String[] f = line.split("\t", 4);
                if (f.length == 4 && !line.startsWith("#")) {
                    mCloud.put(f[0], new CloudRecoSearchResult(f[0], f[1], Float.parseFloat(f[2]), f[3]));
                }
            }
            mInitState = INIT_SUCCESS;
        } catch (Exception e) {
            mInitState = INIT_ERROR_SERVICE_NOT_AVAILABLE;
        }
        return true;
    }

    /** startInit finishes before it returns, so there is nothing left to wait for. */
    public void waitUntilInitFinished() {
    }

    public int getInitState() {
        return mInitState;
    }

    public boolean startRecognition() {
        mRecognizing = mInitState == INIT_SUCCESS;
        return mRecognizing;
    }

    public boolean stop() {
        mRecognizing = false;
        return true;
    }

    public synchronized TargetFinderQueryResult updateQueryResults() {
        String name = CameraDevice.getInstance().getTargetName();
        CloudRecoSearchResult found = mRecognizing && !mReported.contains(name) ? mCloud.get(name) : null;
        if (found == null) {
            return new TargetFinderQueryResult(UPDATE_NO_MATCH, null);
        }
        if (!Vuforia.hasNetwork()) {
            return new TargetFinderQueryResult(UPDATE_ERROR_NO_NETWORK_CONNECTION, null);
        }
        mReported.add(name);
        return new TargetFinderQueryResult(UPDATE_RESULTS_AVAILABLE, found);
    }

    /** Tracks the found target from now on; returns it as an image target carrying its metadata. */
    public synchronized ImageTarget enableTracking(TargetSearchResult result) {
        CloudRecoSearchResult cloud = (CloudRecoSearchResult) result;
        ImageTarget target = new ImageTarget(cloud.getTargetName(), cloud.getUniqueTargetId(), cloud.getMetaData());
        mEnabled.put(target.getName(), target);
        return target;
    }

    /** Stops tracking the enabled targets; they can be found again. */
    public synchronized void clearTrackables() {
        mEnabled.clear();
        mReported.clear();
    }

    synchronized ImageTarget findEnabled(String name) {
        return mEnabled.get(name);
    }

    synchronized void deinit() {
        mRecognizing = false;
        mInitState = INIT_DEFAULT;
        mCloud.clear();
        clearTrackables();
    }
}
