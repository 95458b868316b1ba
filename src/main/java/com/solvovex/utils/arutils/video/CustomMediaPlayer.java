package com.solvovex.utils.arutils.video;

import android.media.MediaPlayer;

/** A media player that knows which content layer it plays. */
public class CustomMediaPlayer extends MediaPlayer {
    private int layerId;

    public int getLayerId() {
        return layerId;
    }

    public void setLayerId(int layerId) {
        this.layerId = layerId;
    }
}
