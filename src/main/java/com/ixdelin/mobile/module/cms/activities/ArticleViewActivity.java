/*
 * Fills a text article's body: its showBody override puts the article's content text into the
 * article_content view.
 */
package com.ixdelin.mobile.module.cms.activities;

import android.widget.TextView;

import com.ixdelin.mobile.module.cms.R;
import com.ixdelin.mobile.module.common.models.Cms;

/**
 * A text article.
 */
public class ArticleViewActivity extends ArticleActivity {

    @Override
    protected void showBody(Cms cms) {
        ((TextView) findViewById(R.id.article_content)).setText(cms.getContent());
    }
}
