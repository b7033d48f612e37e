/*
 * Fills a video article's body: showBody shows the article_video view, gives it playback controls,
 * points it at the article's video URL and starts it.
 */
package com.ixdelin.mobile.module.cms.activities;

import android.net.Uri;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.ixdelin.mobile.module.cms.R;
import com.ixdelin.mobile.module.common.models.Cms;

/**
 * A video article: its video plays above the description.
 */
public class VideoArticleViewActivity extends ArticleActivity {

    @Override
    protected void showBody(Cms cms) {
        VideoView video = (VideoView) findViewById(R.id.article_video);
        video.setVisibility(View.VISIBLE);
        video.setMediaController(new MediaController(this));
        video.setVideoURI(Uri.parse(cms.getVideoUrl()));
        // VideoView remembers a start call made before the video is prepared and begins playing
        // once it is.
        video.start();
    }
}
