/*
 * Reuses the post list screen and changes only its source: the first page of posts by the user
 * whose id the intent carries.
 */
package com.ixdelin.mobile.module.feed.activities;

import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.feed.api.FeedApi;
import com.ixdelin.mobile.module.feed.models.Post;

/**
 * A user's posts (extra "user_id"), newest first.
 */
public class UserHomeActivity extends CarePostActivity {

    @Override
    protected void loadPosts(ApiCallbacks.ApiCallback<MaxResponse<Post>> callback) {
        FeedApi.getInstance().getUserPosts(getIntent().getStringExtra("user_id"), 0, PAGE_SIZE, callback);
    }
}
