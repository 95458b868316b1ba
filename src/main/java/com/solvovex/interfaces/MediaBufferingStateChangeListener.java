package com.solvovex.interfaces;

import android.media.MediaPlayer;

/** Told when a layer's video starts or stops buffering. */
public interface MediaBufferingStateChangeListener {
    void onBufferingStateChange(MediaPlayer mp, boolean buffering);
}
