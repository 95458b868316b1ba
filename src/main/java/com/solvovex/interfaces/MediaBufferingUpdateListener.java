package com.solvovex.interfaces;

import android.media.MediaPlayer;

/** Told how far a layer's video has buffered. */
public interface MediaBufferingUpdateListener {
    void onBufferingUpdate(MediaPlayer mp, int percent);
}
