package com.solvovex.utils.arutils.video;

import android.app.Activity;
import android.os.Bundle;
import android.widget.VideoView;

/** Plays the intent's video full screen and closes when it ends. */
public class FullscreenPlayback extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView videoView = new VideoView(this);
        setContentView(videoView);
        videoView.setOnCompletionListener(mp -> finish());
        videoView.setVideoURI(getIntent().getData());
        videoView.start();
    }
}
