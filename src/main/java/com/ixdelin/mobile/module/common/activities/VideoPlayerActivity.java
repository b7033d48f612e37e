/*
 * Plays one video: a VideoView with playback controls fills the screen, gets the video_url extra
 * and starts as soon as the screen is created.
 */
package com.ixdelin.mobile.module.common.activities;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the video at the extra video_url.
 */
public class VideoPlayerActivity extends Activity {
    /**
     * Protected, so subclasses can reach the player once onCreate has built it.
     */
    protected VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoView = new VideoView(this);
        videoView.setMediaController(new MediaController(this));
        setContentView(videoView);
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("video_url")));
        videoView.start();
    }
}
