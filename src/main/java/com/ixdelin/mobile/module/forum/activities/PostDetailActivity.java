/*
 * Loads one post by the "postId" extra and fills the title, text, reply count and author views
 * once the request succeeds. The author name is clickable and opens the author in the IM through
 * ImNavigator. Nothing is shown until the callback runs, and a failure only raises a toast.
 */
package com.ixdelin.mobile.module.forum.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.util.ToastUtils;
import com.ixdelin.mobile.module.forum.R;
import com.ixdelin.mobile.module.forum.api.ForumApi;
import com.ixdelin.mobile.module.forum.home.ImNavigator;
import com.ixdelin.mobile.module.forum.models.Post;

/**
 * A post (postId): its title, author, text and reply count; the author opens the IM's user info.
 */
public class PostDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mforum_activity_post_detail);
        // The extra is passed as is; a missing "postId" goes to getPost as null.
        ForumApi.getInstance().getPost(getIntent().getStringExtra("postId"), new ApiCallbacks.ApiCallback<Post>() {
            @Override
            public void onSuccess(final Post post) {
                ((TextView) findViewById(R.id.title)).setText(post.getTitle());
                ((TextView) findViewById(R.id.content)).setText(post.getContent());
                ((TextView) findViewById(R.id.comment)).setText(String.valueOf(post.getReplyCount()));
                // The click listener is set only after the post arrives, so the author view does
                // nothing until then.
                TextView author = (TextView) findViewById(R.id.author);
                // Shows the author's nickName field, which is what getTrueNickName returns.
                author.setText(post.getAuthor().getTrueNickName());
                author.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the final post captured by the callback, so the click always opens
                        // the author of the post loaded here.
                        ImNavigator.openUserIm(PostDetailActivity.this, post.getAuthor());
                    }
                });
            }

            @Override
            public void onFailure(Throwable e) {
                // A failed load shows a toast and leaves the screen's views as the layout left
                // them.
                ToastUtils.showToast(PostDetailActivity.this, e);
            }
        });
    }
}
