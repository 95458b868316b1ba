package com.solvovex.utils.arutils.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.solvovex.R;
import com.solvovex.activity.ScannerActivity;
import com.solvovex.constant.APIConstants;
import com.solvovex.data.mixedlayers.TransformationParams;
import com.solvovex.interfaces.MediaBufferingStateChangeListener;
import com.solvovex.interfaces.MediaBufferingUpdateListener;
import com.solvovex.utils.ContentCacheHelper;
import com.solvovex.utils.LogService;
import com.solvovex.utils.NetworkUtils;
import com.solvovex.utils.TimerUtil;
import com.danikula.videocache.CacheListener;
import com.danikula.videocache.HttpProxyCacheServer;

import java.io.File;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Helper for media player
 */
public class VideoPlayerHelper implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener {

    private static final String TAG = "VideoPlayerHelper";

    // Presents the possible states of a media player
    public enum MEDIA_STATE {
        REACHED_END(0), PAUSED(1), STOPPED(2), PLAYING(3), READY(4), NOT_READY(5), ERROR(6), UNKNOWN(
                7);

        private int type;

        MEDIA_STATE(int type) {
            this.type = type;
        }

        public int getNumericType() {
            return type;
        }
    }

    public String getmVideoFileName() {
        return mVideoFileName;
    }

    public void setmVideoFileName(String mVideoFileName) {
        this.mVideoFileName = mVideoFileName;
    }

    // Presents the possible types of a media player
    public enum MEDIA_TYPE {
        ON_TEXTURE(0), FULLSCREEN(1), ON_TEXTURE_FULLSCREEN(2), UNKNOWN(3);

        private int type;

        MEDIA_TYPE(int type) {
            this.type = type;
        }

        public int getNumericType() {
            return type;
        }
    }

    // The media player-specific members
    private CustomMediaPlayer mMediaPlayer = null;

    public MEDIA_TYPE mVideoType = MEDIA_TYPE.UNKNOWN;

    private SurfaceTexture mSurfaceTexture = null;

    private int mCurrentBufferingPercentage = 0;

    private String mMovieName = "";

    /**
     * Holds only the low 8 bits of the texture id given to setupSurfaceTexture; updateVideoData
     * returns this byte.
     */
    private byte mTextureID = 0;
    public int mTexID = -1;

    private int mVolumeLevel = 0;

    private Intent mPlayerHelperActivityIntent = null;

    private ScannerActivity mParentActivity = null;

    private MEDIA_STATE mCurrentState = MEDIA_STATE.NOT_READY;

    private boolean mShouldPlayImmediately = false;

    /**
     * While true, updateVideoData lets the muted player run past 300 ms and then rewinds it to the
     * start; continuePlay and onSeekComplete clear it.
     */
    private boolean prePlay = true;
    /**
     * Set while a rewind seek is pending so updateVideoData does not issue a second one; cleared
     * by onSeekComplete, on a failed seek, or once the position passes 400 ms.
     */
    private boolean seeking = false;

    private int mSeekPosition = 0;

    private ReentrantLock mMediaPlayerLock = null;
    private ReentrantLock mSurfaceTextureLock = null;
    private boolean videoBuffering = false;
    private boolean mHeadphoneIsPlugged = false;
    private Visualizer audioOutput = null;
    private float intensity = 0.0f;
    private boolean useHeadphones = false;

    private MediaBufferingUpdateListener mMediaBufferingUpdateListener;
    private MediaBufferingStateChangeListener mMediaBufferingStateChangeListener;

    public static final int CURRENT_POSITION = 0;

    private String mArtworkId;
    private String mTargetName;
    private String mVideoFileName;

    private int mLayerId = 0;

    private StatusCallback statusCallback;
    private String countryCode;

    HttpProxyCacheServer mProxy;
    CacheListener cacheListener;

    private boolean headPhoneMsgEnabled = true;
    private TransformationParams transformationParams = null;


    public void setUseHeadphones(boolean useHeadphones){
        this.useHeadphones = useHeadphones;
    }


    /* Initializes the video player - call once before doing anything else */
    public boolean init(int layerId) {

        // Both locks are created here, so init must run before load, unload or any accessor that
        // locks; calling it again replaces the locks.
        mMediaPlayerLock = new ReentrantLock();
        mSurfaceTextureLock = new ReentrantLock();

        mLayerId = layerId;

        return true;
    }

    public boolean load(String filename, MEDIA_TYPE requestedVideoType,
                        boolean playImmediately, int seekPosition, String artworkId, String targetName, int populatedTextureId) {

        // Passes null transformation params, so params set by an earlier load are cleared.
        return load(filename, requestedVideoType, playImmediately, seekPosition, artworkId, targetName, null);
    }

    // Loads a new file (update) - to play back on a texture
    // - assumes the OpenGL context has already been bound!
    // returns true if loading request was successful
    @SuppressLint("NewApi")
    public boolean load(String filename, MEDIA_TYPE requestedVideoType,
                        boolean playImmediately, int seekPosition, String artworkId, String targetName, TransformationParams transformationParams) {

        this.transformationParams = transformationParams;

        TimerUtil.getInstance().setLoadMovieStartTime(System.currentTimeMillis());

        // Lock the video player so we don't operate on a disposed player
        mMediaPlayerLock.lock();
        // Lock order is the media player lock first, then the surface texture lock; keep this
        // order anywhere both are taken.
        mSurfaceTextureLock.lock();

        // Check if we already have a file loaded or if we're playing
        if ((mCurrentState == MEDIA_STATE.READY)
                || (mMediaPlayer != null)) {
            // Only one file per helper: a READY state or any existing player means unload must run
            // before the next load.
            mSurfaceTextureLock.unlock();
            mMediaPlayerLock.unlock();

            // Loading a new file is not possible now
            return false;
        }

        // Nothing is prepared unless a surface texture already exists and the type draws on a
        // texture; for FULLSCREEN the player stays null.
        if (((requestedVideoType == MEDIA_TYPE.ON_TEXTURE) || (requestedVideoType == MEDIA_TYPE.ON_TEXTURE_FULLSCREEN))
                && (mSurfaceTexture != null)) {
            try {

                if (mProxy != null && cacheListener != null){
                    mProxy.unregisterCacheListener(cacheListener);
                }

                if (mMediaPlayer != null) {
                    mMediaPlayer.stop();
                    setmCurrentState(MEDIA_STATE.STOPPED);
                    mMediaPlayer.release();   // Media player is already initialized; release it
                } else {
                    // A player created here but left unprepared because filename or countryCode is
                    // null still blocks the next load until unload runs; setCountry must be called
                    // before load.
                    mMediaPlayer = new CustomMediaPlayer();  // First time - init media player
                    mMediaPlayer.setLayerId(mLayerId);
                }

                // Only load when both a file name and a country are known
                if (filename != null && countryCode != null) {

                    mMediaPlayer.setLooping(false);

                    cacheListener = new CacheListener() {
                        @Override
                        public void onCacheAvailable(File cacheFile, String url, int percentsAvailable) {
                            LogService.log("videocache", "onCacheAvailable, cacheFile=" +cacheFile + ",   url=" +url + ",  percentsAvailable=" +percentsAvailable);
                        }
                    };


                    String url;
                    // "cn" in any letter case selects the CN base URL; every other code uses the
                    // default base URL.
                    if (countryCode.equalsIgnoreCase("cn")) {
                        url = APIConstants.BASE_URL_CN + filename;

                        // On API 21 and lower the scheme is rewritten from https to http before
                        // the URL goes to the cache proxy.
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                            url = url.replace("https://", "http://");
                        }
                        // The proxy is kept so the cache listener can be unregistered on the next
                        // load.
                        mProxy = startVideoWithCache(url, cacheListener);
                        LogService.log("loadvideo", "CN video=" + url);
                    } else {
                        url = APIConstants.BASE_URL + filename;

                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                            url = url.replace("https://", "http://");
                        }
                        mProxy = startVideoWithCache(url, cacheListener);
                        LogService.log("loadvideo", "EU video=" + url);
                    }


                    mMediaPlayer
                            .setOnPreparedListener(this);
                    mMediaPlayer
                            .setOnBufferingUpdateListener(this);
                    mMediaPlayer
                            .setOnCompletionListener(this);
                    mMediaPlayer.setOnErrorListener(this);
                    mMediaPlayer
                            .setOnSeekCompleteListener(this);

                    mMediaPlayer.setOnInfoListener(this);

                    // Must be set before prepareAsync; MediaPlayer ignores a stream type change
                    // once prepared.
                    mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

                    // Starts muted so the pre-play run and rewind in updateVideoData are silent;
                    // onSeekComplete restores full volume.
                    mMediaPlayer.setVolume(0, 0);

                    // Replaces the earlier surface texture with a new one bound to mTexID, so
                    // mTexID must hold a valid GL texture name before load.
                    setupSurfaceTexture(mTexID);
                    mMediaPlayer.setSurface(new Surface(mSurfaceTexture));

                    mShouldPlayImmediately = playImmediately;
                    mVideoFileName = filename;

                    TimerUtil.getInstance().setLoadMovieStartTime(System.currentTimeMillis());

                    NetworkUtils.postAnalyticsData(mParentActivity, "loadMovieStart", targetName);

                    mArtworkId = artworkId;
                    mTargetName = targetName;

                    // Preparation finishes in onPrepared; until then the state after unload stays
                    // NOT_READY and play, pause and seekTo return false.
                    mMediaPlayer.prepareAsync();
                }
            } catch (Exception e) {
                // Error - usually due to missing video file
                setmCurrentState(MEDIA_STATE.ERROR);

                mMediaPlayerLock.unlock();
                mSurfaceTextureLock.unlock();
                return false;
            }
        }

        boolean canRequestFullScreenMode = false;

        if (requestedVideoType == MEDIA_TYPE.FULLSCREEN
                || requestedVideoType == MEDIA_TYPE.ON_TEXTURE_FULLSCREEN) {
            canRequestFullScreenMode = true;

            // The intent is only built here, not started.
            mPlayerHelperActivityIntent = new Intent(mParentActivity,
                    FullscreenPlayback.class);

            mPlayerHelperActivityIntent
                    .setAction(Intent.ACTION_VIEW);
        }

        mMovieName = filename;
        mSeekPosition = seekPosition;

        // Update the internal state
        if (canRequestFullScreenMode && requestedVideoType != MEDIA_TYPE.FULLSCREEN)
            mVideoType = MEDIA_TYPE.ON_TEXTURE_FULLSCREEN;
        else if (requestedVideoType == MEDIA_TYPE.FULLSCREEN) {
            mVideoType = MEDIA_TYPE.FULLSCREEN;
            setmCurrentState(MEDIA_STATE.READY);
        } else
            mVideoType = MEDIA_TYPE.ON_TEXTURE;

        // Released in reverse order of acquisition.
        mSurfaceTextureLock.unlock();

        // Unlock the critical section
        mMediaPlayerLock.unlock();

        return true;
    }

    public HttpProxyCacheServer startVideoWithCache(String filename, CacheListener cacheListener) {
        // Hands the current player to the cache helper; mMediaPlayer must already exist when this
        // runs.
        return ContentCacheHelper.startVideo(mMediaPlayer, filename, mParentActivity, cacheListener);
    }

    // Unloads a currently loaded file
    // assumes the OpenGL context has already been bound!
    // Stops a playing media, releases the player and always returns true.
    public boolean unload() {

        // Lock the media player so we don't operate on an disposed player
        mMediaPlayerLock.lock();

        if (mMediaPlayer != null) {
            if (mCurrentState == MEDIA_STATE.PLAYING) {
                try {
                    mMediaPlayer.stop();
                    setmCurrentState(MEDIA_STATE.STOPPED);
                } catch (Exception e) {
                    // The player is released below all the same, still under the lock.
                }
            }

            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        mMediaPlayerLock.unlock();

        // State becomes NOT_READY even when no player existed, and statusCallback is notified.
        setmCurrentState(MEDIA_STATE.NOT_READY);
        mVideoType = MEDIA_TYPE.UNKNOWN;

        return true;
    }

    // Is the video playable on a texture? Returns false if no movie is loaded
    // or
    // if it's playable fullscreen, true if it's playable as a texture
    public boolean isPlayableOnTexture() {
        if (mVideoType == MEDIA_TYPE.ON_TEXTURE
                || mVideoType == MEDIA_TYPE.ON_TEXTURE_FULLSCREEN)
            return true;
        else
            return false;
    }

    // Returns the current state of the player
    public MEDIA_STATE getStatus() {
        return mCurrentState;
    }

    // / Returns the native frame size of the video.
    // / This can be used to determine the aspect ratio of the video.
    // / Can return -1, -1 if there was an error or not possible for the media
    // type.
    public int getVideoWidth() {
        // -1 when not on a texture, not prepared, in error, or when the player rejects the call in
        // its current state.
        if (!isPlayableOnTexture()) {
            return -1;
        }

        if ((mCurrentState == MEDIA_STATE.NOT_READY)
                || (mCurrentState == MEDIA_STATE.ERROR)) {
            return -1;
        }

        mMediaPlayerLock.lock();

        int result = -1;

        if (mMediaPlayer != null) {
            try {
                result = mMediaPlayer.getVideoWidth();
            } catch (IllegalStateException e) {

            }
        }

        // Unlock the media player
        mMediaPlayerLock.unlock();

        return result;
    }

    public int getVideoHeight() {
        if (!isPlayableOnTexture()) {
            return -1;
        }

        if ((mCurrentState == MEDIA_STATE.NOT_READY)
                || (mCurrentState == MEDIA_STATE.ERROR)) {
            return -1;
        }

        mMediaPlayerLock.lock();
        int result = -1;

        if (mMediaPlayer != null) {
            try {
                result = mMediaPlayer.getVideoHeight();
            } catch (IllegalStateException e) {

            }
        }

        mMediaPlayerLock.unlock();

        return result;
    }

    // Returns the length of the media in seconds.
    // Can return -1 if there was an error or if playing fullscreen.
    public float getLength() {
        if (!isPlayableOnTexture()) {
            return -1;
        }

        // We only allow access to the media player if the media is
        // actually initialized
        if ((mCurrentState == MEDIA_STATE.NOT_READY)
                || (mCurrentState == MEDIA_STATE.ERROR)) {
            return -1;
        }

        int result = -1;

        mMediaPlayerLock.lock();

        if (mMediaPlayer != null) {
            // Integer division truncates to whole seconds: 12,999 ms gives 12.0.
            result = (mMediaPlayer.getDuration() / 1000);
        }

        mMediaPlayerLock.unlock();

        return result;
    }

    public boolean continuePlay(){
        // Clearing prePlay first stops updateVideoData from rewinding once real playback starts.
        prePlay = false;
        if (!play()) {
            LogService.log(TAG, "handleMetadataReload2, can't play !!!");
            return false;
        }
        return true;
    }

    // Plays this movie
    // Can fail (returns false) if artwork metadata is shown, no image is tracked
    // or the movie is not yet loaded.
    public boolean play() {
        LogService.log(TAG, "handleMetadataReload2, can't play !!! --- mParentActivity.isShowingArtworkMetadata() = " + mParentActivity.isShowingArtworkMetadata());
        LogService.log(TAG, "handleMetadataReload2, can't play !!! --- mParentActivity.getmLastTrackedImageId() = " + mParentActivity.getmLastTrackedImageId());
        // A last tracked image id of "no data" means no target is tracked; mParentActivity must be
        // set and the id must not be null.
        if (mParentActivity.isShowingArtworkMetadata() || mParentActivity.getmLastTrackedImageId().equalsIgnoreCase("no data")) {
            return false;
        }
        if (!isPlayableOnTexture()) {
            LogService.log(TAG, "handleMetadataReload2, can't play !!! --- !isPlayableOnTexture()");
            return false;
        }
        if ((mCurrentState == MEDIA_STATE.NOT_READY)
                || (mCurrentState == MEDIA_STATE.ERROR)) {
            LogService.log(TAG, "handleMetadataReload2, can't play !!! --- mCurrentState = " + mCurrentState);
            return false;
        }
        mMediaPlayerLock.lock();

        try {
            mMediaPlayer.start();
            setmCurrentState(MEDIA_STATE.PLAYING);
        } catch (Exception e) {
            mMediaPlayerLock.unlock();
            return false;
        }

        try {
            mMediaPlayerLock.unlock();
        } catch (Exception e) {

        }

        return true;
    }

    // Pauses a playing media
    // Can fail (return false) if it is not currently playing
    public boolean pause() {
        if (!isPlayableOnTexture()) {
            return false;
        }

        // We only allow access to the media player if the media is
        // actually initialized
        if ((mCurrentState == MEDIA_STATE.NOT_READY)
                || (mCurrentState == MEDIA_STATE.ERROR)) {
            return false;
        }

        boolean result = false;

        mMediaPlayerLock.lock();

        if (mMediaPlayer != null) {
            // Only a player that is actually playing is paused; otherwise false is returned and
            // the state is unchanged.
            if (mMediaPlayer.isPlaying()) {
                try {
                    mMediaPlayer.pause();
                } catch (Exception e) {
                    mMediaPlayerLock.unlock();
                    return false;
                }
                setmCurrentState(MEDIA_STATE.PAUSED);
                result = true;
            }
        }

        mMediaPlayerLock.unlock();

        return result;
    }

    // Stops the media
    // Can fail (return false) if the media is not loaded
    public boolean stop() {
        if (!isPlayableOnTexture()) {
            return false;
        }

        // We only allow access to the media player if the media is
        // actually initialized
        if ((mCurrentState == MEDIA_STATE.NOT_READY)
                || (mCurrentState == MEDIA_STATE.ERROR)) {
            return false;
        }

        boolean result = false;

        mMediaPlayerLock.lock();

        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.stop();
                setmCurrentState(MEDIA_STATE.STOPPED);
            } catch (Exception e) {
                mMediaPlayerLock.unlock();
                return false;
            }
            result = true;
        }

        mMediaPlayerLock.unlock();

        return result;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        seeking = false;
        prePlay = false;
        // Ends the pre-play rewind: volume returns to full and pre-play ends. This runs after
        // every completed seek, including ones requested through seekTo.
        mMediaPlayer.setVolume(1f, 1f);
    }

    @SuppressLint("NewApi")
    public byte updateVideoData() {
        try {
            // During pre-play the clip runs muted until past 300 ms, then rewinds to 0 so playback
            // continues from the start.
            if (mMediaPlayer != null && mMediaPlayer.getCurrentPosition() > 300 && prePlay && !seeking) {
                seeking = true;
                if (!seekTo(0)) {
                    prePlay = false;
                    seeking = false;
                }
            } else {
                // Clips of 500 ms or less may never pass 300 ms, so they rewind right away.
                if (mMediaPlayer != null && mMediaPlayer.getDuration() <= 500 && prePlay && !seeking) {
                    seeking = true;
                    if (!seekTo(0)) {
                        prePlay = false;
                        seeking = false;
                    }
                }
            }
        } catch (Exception e) {
            prePlay = false;
            seeking = false;
        }

        try {
            // After the rewind to 0, a position past 400 ms means the seek has finished even if
            // onSeekComplete has not cleared the flag.
            if (mMediaPlayer != null && mMediaPlayer.getCurrentPosition() > 400) {
                seeking = false;
            }
        } catch (IllegalStateException e) {
            seeking = false;
        }


        // The pre-play handling above runs even when the video is not on a texture.
        if (!isPlayableOnTexture()) {
            return -1;
        }

        byte result = -1;

        mSurfaceTextureLock.lock();

        if (mSurfaceTexture != null) {
            // updateTexImage must run on the thread holding the GL context that owns the texture;
            // frames are only latched while PLAYING.
            if (mCurrentState == MEDIA_STATE.PLAYING) {
                try {
                    mSurfaceTexture.updateTexImage();
                } catch (RuntimeException e) {
                    LogService.log("error", " exception: " + e);
                }
            }

            // Returned even when not playing, so callers get the texture byte whenever a surface
            // texture exists, and -1 when none does.
            result = mTextureID;
        }

        mSurfaceTextureLock.unlock();

        return result;
    }

    // Seeks to the specified position in the media
    // Can fail (returns false) if the media is not loaded
    public boolean seekTo(int pos) {
        if (!isPlayableOnTexture()) {
            return false;
        }

        // We only allow access to the media player if the media is
        // actually initialized
        if ((mCurrentState == MEDIA_STATE.NOT_READY)
                || (mCurrentState == MEDIA_STATE.ERROR)) {
            return false;
        }

        boolean result = false;

        mMediaPlayerLock.lock();

        if (mMediaPlayer != null) {
            try {
                // Position is in milliseconds; completion arrives in onSeekComplete.
                mMediaPlayer.seekTo(pos);
            } catch (Exception e) {
                mMediaPlayerLock.unlock();
                return false;
            }

            result = true;
        }

        mMediaPlayerLock.unlock();

        return result;
    }

    // Returns the current playing position in milliseconds
    public int getCurrentPosition() {
        if (!isPlayableOnTexture()) {
            return -1;
        }

        // We only allow access to the media player if the media is
        // actually initialized
        if ((mCurrentState == MEDIA_STATE.NOT_READY)
                || (mCurrentState == MEDIA_STATE.ERROR)) {
            return -1;
        }

        int result = -1;

        mMediaPlayerLock.lock();

        if (mMediaPlayer != null) {
            try {
                result = mMediaPlayer.getCurrentPosition();
            } catch (IllegalStateException e) {

            }
        }

        mMediaPlayerLock.unlock();

        return result;
    }

    // Sets the volume of this media in percent (0..1)
    public boolean setVolume(float volume) {
        if (!isPlayableOnTexture()) {
            return false;
        }

        // We only allow access to the media player if the media is
        // actually initialized
        if ((mCurrentState == MEDIA_STATE.NOT_READY)
                || (mCurrentState == MEDIA_STATE.ERROR)) {
            return false;
        }

        boolean result = false;

        mMediaPlayerLock.lock();

        if (mMediaPlayer != null) {
            // setVolume() expects a float value from 0 to 1
            mMediaPlayer.setVolume(volume, volume);
            result = true;
        }

        mMediaPlayerLock.unlock();

        return result;
    }

    // Returns the current position of the buffered data as a percentage of
    // the total media length.
    public int getCurrentBufferingPercentage() {
        return mCurrentBufferingPercentage;
    }

    // Callbacks
    // Implement the onBufferingUpdate method
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        Log.d("onBufferingUpdate", "percent = " + percent);
        // The listener must be set through setBufferingListener before preparing; it receives
        // updates from any player, while the percentage below is stored only for the current one.
        this.mMediaBufferingUpdateListener.onBufferingUpdate(mp, percent);
        mMediaPlayerLock.lock();

        if (mMediaPlayer != null && mp == mMediaPlayer) {
            mCurrentBufferingPercentage = percent;
        }

        mMediaPlayerLock.unlock();
    }

    // Cleans up the resources
    public boolean deinit() {
        // Deinitializing is equivalent with unloading the media player
        unload();

        mSurfaceTextureLock.lock();
        mSurfaceTexture = null;
        mSurfaceTextureLock.unlock();

        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {

        LogService.log("onInfo-- ", "what = " + what + "   extra = " + extra);

        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {

            videoBuffering = true;

        }

        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {

            videoBuffering = false;

        }
        // Called for every info event, not only buffering ones, with the current flag; the
        // listener must be set before preparing.
        this.mMediaBufferingStateChangeListener.onBufferingStateChange(mp, videoBuffering);

        // Returning true marks the info event as handled.
        return true;
    }

    public boolean isVideoBuffering() {
        return videoBuffering;
    }

    public void setActivity(ScannerActivity activity) {
        mParentActivity = activity;
        // A new Toast is created for each activity; it gets its view only in showHeadPhoneAlert.
        headphoneAlert = new Toast(mParentActivity);
    }

    // Implement the OnCompletionListener callback method
    @Override
    public void onCompletion(MediaPlayer mp) {
        // Set the state accordingly
        setmCurrentState(MEDIA_STATE.REACHED_END);
    }

    // Setup the SurfaceTexture which has to be used for playback
    @SuppressLint("NewApi")
    public boolean setupSurfaceTexture(int texID) {
        mSurfaceTextureLock.lock();
        if (mSurfaceTexture != null) mSurfaceTexture.release();
        mSurfaceTexture = new SurfaceTexture(texID);

        // The cast keeps the low 8 bits: texture 300 becomes 44, and 200 becomes -56.
        mTextureID = (byte) texID;
        mTexID = texID;
        mSurfaceTextureLock.unlock();

        return true;
    }

    // / Returns the transformation of the surface texture.
    // / In some devices transform the video frame and this matrix is needed in
    // OpenGL
    @SuppressLint("NewApi")
    public void getSurfaceTextureTransformMatrix(float[] matrix) {
        mSurfaceTextureLock.lock();
        if (mSurfaceTexture != null) {
            // matrix must hold at least 16 floats; it is left untouched when no surface texture
            // exists.
            mSurfaceTexture.getTransformMatrix(matrix);
        }
        mSurfaceTextureLock.unlock();
    }

    public int getVideoDuration() {

        if (mMediaPlayer != null) {
            return mMediaPlayer.getDuration();
        } else {
            // -200 marks that no player exists, distinct from the -1 of the other getters;
            // otherwise the duration is in milliseconds.
            return -200;
        }

    }

    // Implement the OnPreparedListener callback method
    @Override
    public void onPrepared(MediaPlayer mp) {
        setmCurrentState(MEDIA_STATE.READY);
        // Playing on texture must be started manually through play()
        if (mShouldPlayImmediately && (mParentActivity.getTrackedImages() > 0)) {

            // Re-arms the muted pre-play run only when immediate playback was requested and at
            // least one image is tracked.
            prePlay = true;

            boolean hasAudioTrack = true;

            // getSelectedTrack exists from API 21 (Lollipop); older devices assume an audio track.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    hasAudioTrack = mMediaPlayer
                            .getSelectedTrack(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) != -1;
                } catch (RuntimeException e) {
                    Log.e("error", "mediaplayer audio error");
                    hasAudioTrack = false;
                }
            }

            // The alert needs an audio session, an audio track, no headphones, and that it has not
            // been shown before.
            if (mMediaPlayer != null && mMediaPlayer.getAudioSessionId() != 0
                    && hasAudioTrack && !mHeadphoneIsPlugged && headPhoneMsgEnabled) {

                showHeadPhoneAlert();
            }

        }

    }

    public void showHeadPhoneAlert() {
        // Skipped while the window lacks focus or the metadata panel is visible;
        // headPhoneMsgEnabled stays true so a later prepare can try again.
        if (headphoneAlert == null || !mParentActivity.hasWindowFocus() || mParentActivity.getMUILayout().findViewById(R.id.metadata_layout).getVisibility() == View.VISIBLE) {
            return;
        }

        // Placed 70 pixels up from the bottom edge.
        headphoneAlert.setGravity(Gravity.BOTTOM, 0, 70);
        headphoneAlert.setDuration(Toast.LENGTH_LONG);

        LayoutInflater inflater = mParentActivity.getLayoutInflater();
        View toastView = inflater.inflate(R.layout.headphone_toast,
                (ViewGroup) mParentActivity.findViewById(R.id.CustomToastLayoutRoot));
        headphoneAlert.setView(toastView);

        headphoneAlert.show();

        // Shown at most once per helper.
        headPhoneMsgEnabled = false;
    }

    // Implement the OnErrorListener callback method
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Errors from a released player are not handled; returning false lets MediaPlayer call
        // onCompletion for it.
        if (mp != mMediaPlayer)
            return false;

        String error = "Unknown error " + what;

        switch (what) {
            case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
            case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                error = "The video is streamed and its container is not valid for progressive playback";
                break;
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                error = "Media server died";
                break;
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                error = "Unspecified media player error";
                break;
        }

        Log.e("error", error);

        // unload sets NOT_READY, so ERROR must be set afterwards to be the final state.
        unload();
        setmCurrentState(MEDIA_STATE.ERROR);

        return true;
    }

    public boolean isPrePlay() {
        return prePlay;
    }

    public void setPrePlay(boolean prePlay) {
        this.prePlay = prePlay;
    }

    public void setBufferingListener(
            MediaBufferingUpdateListener mediaBufferingUpdateListener) {
        this.mMediaBufferingUpdateListener = mediaBufferingUpdateListener;
    }

    public void setBufferingStateChangeListener(
            MediaBufferingStateChangeListener mediaBufferingStateChangeListener) {
        this.mMediaBufferingStateChangeListener = mediaBufferingStateChangeListener;
    }

    public void setHeadphoneIsPlugged(boolean mHeadphoneIsPlugged) {
        this.mHeadphoneIsPlugged = mHeadphoneIsPlugged;
    }

    public void setCountry(String country) {
        this.countryCode = country;
    }

    public void setmSeekPosition(int mSeekPosition) {
        this.mSeekPosition = mSeekPosition;
    }

    public void setStatusCallback(StatusCallback statusCallback) {
        this.statusCallback = statusCallback;
    }

    private void setmCurrentState(MEDIA_STATE mCurrentState) {
        this.mCurrentState = mCurrentState;
        // statusCallback must be set before the first state change; it is called on every change,
        // even when the state is the same.
        statusCallback.statusChangedTo(mParentActivity, mLayerId, this.mCurrentState, mTargetName);
    }

    public TransformationParams getTransformationParams() {
        return transformationParams;
    }

    public void setTransformationParams(TransformationParams transformationParams) {
        this.transformationParams = transformationParams;
    }

    interface StatusCallback {
        public void statusChangedTo(Activity parentActivity, int mLayerId, MEDIA_STATE mCurrentState, String mTargetName);
    }

    public void cancelHeadphoneAlert() {
        if (headphoneAlert != null) {
            headphoneAlert.cancel();
        }
    }

    public Toast headphoneAlert;
}
