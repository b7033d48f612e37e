/*
 * Fills a picture article's body. showBody adds one ImageView per image URL to the article_images
 * layout, in list order, and loads each through ImageLoader.
 */
package com.ixdelin.mobile.module.cms.activities;

import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixdelin.mobile.module.cms.R;
import com.ixdelin.mobile.module.common.models.Cms;
import com.ixdelin.mobile.module.common.util.ImageLoader;

/**
 * An article of pictures, one under another.
 */
public class PicArticleViewActivity extends ArticleActivity {

    @Override
    protected void showBody(Cms cms) {
        LinearLayout images = (LinearLayout) findViewById(R.id.article_images);
        for (String url : cms.getImages()) {
            ImageView image = new ImageView(this);
            // Adjusting view bounds lets each picture keep its aspect ratio, so pictures stack at
            // their own heights.
            image.setAdjustViewBounds(true);
            images.addView(image);
            ImageLoader.with(this).load(url).into(image);
        }
    }
}
