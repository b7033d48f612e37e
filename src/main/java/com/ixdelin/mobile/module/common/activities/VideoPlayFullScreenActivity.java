/*
 * A full-screen subclass of the player that starts from a passed position and reports the reached
 * position back as its result.
 */
package com.ixdelin.mobile.module.common.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

/**
 * Plays the video at intent_key_video_path full screen from intent_key_video_current (ms); going back
 * hands the position reached back in intent_key_video_current.
 */
public class VideoPlayFullScreenActivity extends VideoPlayerActivity {
    public static final String EXTRA_PATH = "intent_key_video_path";
    public static final String EXTRA_CURRENT = "intent_key_video_current";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Done before super.onCreate, so the path is already under video_url when the parent's
        // onCreate runs.
        getIntent().putExtra("video_url", getIntent().getStringExtra(EXTRA_PATH));
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        videoView.seekTo((int) getIntent().getLongExtra(EXTRA_CURRENT, 0));
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed finishes the activity, and as a long, the
        // same type onCreate reads.
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_CURRENT, (long) videoView.getCurrentPosition()));
        super.onBackPressed();
    }
}
