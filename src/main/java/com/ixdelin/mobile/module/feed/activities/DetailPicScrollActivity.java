/*
 * Loads one post by the id the intent carries and shows its pictures in a pager, with a numbered
 * indicator and the post's title. After the post arrives, the adapter, the picture count and index
 * 1 are set together. From then on, page changes update the indicator.
 */
package com.ixdelin.mobile.module.feed.activities;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.util.ToastUtils;
import com.ixdelin.mobile.module.common.widget.NumberIndicator;
import com.ixdelin.mobile.module.feed.R;
import com.ixdelin.mobile.module.feed.adapters.ImagePagerAdapter;
import com.ixdelin.mobile.module.feed.api.FeedApi;
import com.ixdelin.mobile.module.feed.models.Post;

/**
 * A picture post (extra "intent_key_post_id"): its pictures to swipe through, with their number, and its text.
 */
public class DetailPicScrollActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mfeed_activity_detail_pic);
        final ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        final NumberIndicator indicator = (NumberIndicator) findViewById(R.id.indicator);
        final TextView title = (TextView) findViewById(R.id.title);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Pager positions start at 0 and the indicator starts at 1, so the third page
                // shows 3.
                indicator.setIndex(position + 1);
            }
        });
        FeedApi.getInstance().getPost(getIntent().getStringExtra("intent_key_post_id"), new ApiCallbacks.ApiCallback<Post>() {
            @Override
            public void onSuccess(Post post) {
                // A post without a title shows its content instead.
                title.setText(TextUtils.isEmpty(post.getTitle()) ? post.getContent() : post.getTitle());
                viewPager.setAdapter(new ImagePagerAdapter(DetailPicScrollActivity.this, post.getImages()));
                indicator.setItemCount(post.getImages().size());
                // Attaching the adapter shows the first page without a selection event, so the
                // first index is set here.
                indicator.setIndex(1);
            }

            @Override
            public void onFailure(Throwable e) {
                ToastUtils.showError(DetailPicScrollActivity.this, e);
            }
        });
    }
}
