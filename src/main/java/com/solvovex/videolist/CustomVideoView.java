/*
 * Wraps a single VideoView and logs every call before forwarding it. Its listener setters wrap the
 * caller's listener in one that logs the callback first. The wrapped completion listener is also
 * stored, so other code can get it back with getOnCompletionListener and call it directly, as
 * ArtistProfileAdapter does on errors. getVideoView exposes the real view for adding to a layout.
 */
package com.solvovex.videolist;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.VideoView;

import com.solvovex.utils.LogService;

public class CustomVideoView {

    private static final String TAG = CustomVideoView.class.getSimpleName();

    private VideoView mVideoView;
    /**
     * Holds the logging wrapper around the last completion listener set, or null before
     * setOnCompletionListener is called.
     */
    private MediaPlayer.OnCompletionListener mOnCompletionListener;

    public CustomVideoView(Context context) {
        mVideoView = new VideoView(context);
    }

    public VideoView getVideoView(){
        return mVideoView;
    }

    public void start() {
        LogService.log(TAG, "start");
        mVideoView.start();
    }

    public void pause() {
        LogService.log(TAG, "pause");
        mVideoView.pause();
    }

    public void stopPlayback() {
        LogService.log(TAG, "stopPlayback");
        mVideoView.stopPlayback();
    }

    public void suspend() {
        LogService.log(TAG, "suspend");
        mVideoView.suspend();
    }

    public boolean isPlaying() {
        LogService.log(TAG, "isPlaying");
        return mVideoView.isPlaying();
    }

    public void setVideoURI(Uri uri) {
        LogService.log(TAG, "setVideoURI, uri = " + uri);
        mVideoView.setVideoURI(uri);
    }

    public void setVideoPath(String path) {
        LogService.log(TAG, "setVideoPath");
        mVideoView.setVideoPath(path);
    }

    /**
     * Each call replaces the previous prepared listener on the underlying view.
     */
    public void setOnPreparedListener(final MediaPlayer.OnPreparedListener listener) {
        LogService.log(TAG, "setOnPreparedListener, listener = " + listener);
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                LogService.log(TAG, "customVideoView.onPrepared");
                listener.onPrepared(player);
            }
        });
    }

    public void setOnErrorListener(final MediaPlayer.OnErrorListener listener) {
        LogService.log(TAG, "setOnErrorListener, listener = " + listener);
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer player, int what, int extra) {
                LogService.log(TAG, "customVideoView.onError");
                listener.onError(player, what, extra);
                // Returning true marks the error as handled, so VideoView's own error handling
                // does not run and recovery is up to the caller's listener.
                return true;
            }
        });
    }

    public void setOnCompletionListener(final MediaPlayer.OnCompletionListener listener) {
        LogService.log(TAG, "setOnCompletionListener, listener = " + listener);
        mOnCompletionListener = new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                LogService.log(TAG, "customVideoView.onCompletion");
                listener.onCompletion(player);
            }
        };
        // The same wrapper instance is stored and registered, so a manual call through
        // getOnCompletionListener behaves the same as a real completion.
        mVideoView.setOnCompletionListener(mOnCompletionListener);
    }

    public MediaPlayer.OnCompletionListener getOnCompletionListener() {
        return mOnCompletionListener;
    }

    public void setLayoutParams(ViewGroup.LayoutParams layoutParams) {
        LogService.log(TAG, "setLayoutParams");
        mVideoView.setLayoutParams(layoutParams);
    }

    /**
     * Returns the underlying VideoView's parent, which is null when it is not attached to any
     * container.
     */
    public ViewParent getParent() {
        LogService.log(TAG, "getParent");
        return mVideoView.getParent();
    }
}
