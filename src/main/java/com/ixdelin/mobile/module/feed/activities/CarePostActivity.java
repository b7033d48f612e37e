/*
 * Shows a list of posts. onCreate binds an adapter to the posts list and asks loadPosts for the
 * first page. On success it appends the results and redraws; on failure it shows the error as a
 * toast. Subclasses change which posts appear by overriding loadPosts, while the list, adapter and
 * error handling stay here.
 */
package com.ixdelin.mobile.module.feed.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.util.ToastUtils;
import com.ixdelin.mobile.module.feed.R;
import com.ixdelin.mobile.module.feed.adapters.CarePostAdapter;
import com.ixdelin.mobile.module.feed.api.FeedApi;
import com.ixdelin.mobile.module.feed.models.Post;

import java.util.ArrayList;

/**
 * The feed module's screen: the posts of the users the signed-in user follows, newest first.
 */
public class CarePostActivity extends AppCompatActivity {
    /**
     * loadPosts asks for this many posts starting at offset 0, once, when the screen is created.
     */
    protected static final int PAGE_SIZE = 20;

    /**
     * The adapter is built on this same list, so new posts must go into it rather than into a
     * replacement list.
     */
    protected final ArrayList<Post> posts = new ArrayList<Post>();
    protected CarePostAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mfeed_activity_post_list);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CarePostAdapter(posts);
        recyclerView.setAdapter(adapter);
        loadPosts(new ApiCallbacks.ApiCallback<MaxResponse<Post>>() {
            @Override
            public void onSuccess(MaxResponse<Post> result) {
                // Results are appended and the adapter is then told the whole data set changed,
                // because it reads this shared list directly.
                posts.addAll(result.getResults());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Throwable e) {
                ToastUtils.showError(CarePostActivity.this, e);
            }
        });
    }

    protected void loadPosts(ApiCallbacks.ApiCallback<MaxResponse<Post>> callback) {
        FeedApi.getInstance().getCarePosts(0, PAGE_SIZE, callback);
    }
}
