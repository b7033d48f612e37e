/*
 * Loads one post by the intent's id, shows its title and plays its first video in a VideoView.
 * Once playback starts, MediaProgressController receives a player whose four methods forward to
 * the VideoView. That player converts between the VideoView's int milliseconds and the interface's
 * long values. onDestroy releases the controller before stopping playback.
 */
package com.ixdelin.mobile.module.feed.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.util.ToastUtils;
import com.ixdelin.mobile.module.feed.R;
import com.ixdelin.mobile.module.feed.api.FeedApi;
import com.ixdelin.mobile.module.feed.models.Post;
import com.ixdelin.mobile.module.feed.view.MediaProgressController;
import com.pili.pldroid.player.IMediaController;

/**
 * A video post (extra "intent_key_post_id"): plays its video, the seek bar and time label driven by
 * MediaProgressController over the VideoView.
 */
public class DetailVideoScrollActivity extends AppCompatActivity {
    private VideoView videoView;
    private MediaProgressController controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mfeed_activity_detail_video);
        videoView = (VideoView) findViewById(R.id.mfeed_video);
        final TextView title = (TextView) findViewById(R.id.title);
        // The controller is created before the post loads, so onDestroy can release it even when
        // no video ever played.
        controller = new MediaProgressController((SeekBar) findViewById(R.id.mfeed_seek_bar),
                (TextView) findViewById(R.id.time));
        FeedApi.getInstance().getPost(getIntent().getStringExtra("intent_key_post_id"), new ApiCallbacks.ApiCallback<Post>() {
            @Override
            public void onSuccess(Post post) {
                title.setText(TextUtils.isEmpty(post.getTitle()) ? post.getContent() : post.getTitle());
                // A post without videos, or an answer that arrives after the screen began
                // finishing, shows the title and leaves the player idle.
                if (post.getVideos() == null || post.getVideos().isEmpty() || isFinishing()) {
                    return;
                }
                // Only the first video is played.
                videoView.setVideoPath(post.getVideos().get(0).getUrl());
                videoView.start();
                controller.setMediaPlayer(new IMediaController.MediaPlayerControl() {
                    @Override
                    public long getDuration() {
                        return videoView.getDuration();
                    }

                    @Override
                    public long getCurrentPosition() {
                        return videoView.getCurrentPosition();
                    }

                    @Override
                    public void seekTo(long position) {
                        // The interface passes a long position and VideoView takes int
                        // milliseconds, so the position is narrowed to int.
                        videoView.seekTo((int) position);
                    }

                    @Override
                    public boolean isPlaying() {
                        return videoView.isPlaying();
                    }
                });
            }

            @Override
            public void onFailure(Throwable e) {
                ToastUtils.showError(DetailVideoScrollActivity.this, e);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Runs on every destroy, whether or not a video was loaded.
        controller.release();
        videoView.stopPlayback();
        super.onDestroy();
    }
}
