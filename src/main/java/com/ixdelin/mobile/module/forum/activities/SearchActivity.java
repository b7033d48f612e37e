/*
 * Searches the forum by a typed keyword: tapping the search view trims the input and, if it is not
 * empty, fires two independent requests. One asks for boards whose title matches a literal regex
 * of the keyword, the other for posts through searchPosts. Each result replaces the contents of
 * its own list, a RecyclerView of boards and a ListView of posts, whose adapters hold those same
 * list objects. Tapping a post opens PostDetailActivity with its id.
 */
package com.ixdelin.mobile.module.forum.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.util.ToastUtils;
import com.ixdelin.mobile.module.forum.R;
import com.ixdelin.mobile.module.forum.adapter.BoardListAdapter;
import com.ixdelin.mobile.module.forum.adapter.PostAdapter;
import com.ixdelin.mobile.module.forum.api.ForumApi;
import com.ixdelin.mobile.module.forum.models.Banner;
import com.ixdelin.mobile.module.forum.models.Board;
import com.ixdelin.mobile.module.forum.models.Post;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Finds the boards whose title and the posts whose title or text hold a keyword.
 */
public class SearchActivity extends AppCompatActivity {
    /**
     * Shared with boardAdapter; cleared and refilled on each board result.
     */
    private final ArrayList<Board> boards = new ArrayList<>();
    /**
     * Shared with postAdapter and with the click handler, whose row positions index into it.
     */
    private final ArrayList<Post> posts = new ArrayList<>();
    private BoardListAdapter boardAdapter;
    private PostAdapter postAdapter;
    /**
     * Kept as a field because the click handler reads it on every search.
     */
    private EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mforum_activity_search);
        input = (EditText) findViewById(R.id.search_input);
        RecyclerView boardList = (RecyclerView) findViewById(R.id.recycle_view);
        boardList.setLayoutManager(new LinearLayoutManager(this));
        // Gets an empty banner list, so only the matched boards are shown.
        boardAdapter = new BoardListAdapter(this, new ArrayList<Banner>(), boards);
        boardList.setAdapter(boardAdapter);
        ListView postList = (ListView) findViewById(R.id.list);
        postAdapter = new PostAdapter(this, posts);
        postList.setAdapter(postAdapter);
        postList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SearchActivity.this, PostDetailActivity.class);
                // Position maps straight to an index in posts because postAdapter shows that list
                // in order.
                intent.putExtra("postId", posts.get(position).getId());
                startActivity(intent);
            }
        });
        findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming means input of only spaces becomes "" and is ignored by search.
                search(input.getText().toString().trim());
            }
        });
    }

    /**
     * Sends both requests for a non-empty keyword; each response replaces its list, so results
     * from an earlier search are dropped when the new one arrives.
     */
    private void search(String keyword) {
        // Covers both "" and null; nothing is sent and the current results stay on screen.
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        // Builds {"title":{"$regex":...}} so the backend matches the keyword anywhere in a board
        // title.
        JSONObject where;
        try {
            where = new JSONObject().put("title", new JSONObject().put("$regex", Pattern.quote(keyword)));
        } catch (JSONException e) {
            // JSONObject.put declares a checked exception; it is rethrown unchecked here so search
            // needs no throws clause.
            throw new IllegalStateException(e);
        }
        // Asks for the first 20 boards from offset 0, ordered by the "-followNum" key.
        ForumApi.getInstance().getBoards(where, 0, 20, "-followNum", new ApiCallbacks.ApiCallback<MaxResponse<Board>>() {
            @Override
            public void onSuccess(MaxResponse<Board> response) {
                // Clearing before adding makes the list show only this search's boards.
                boards.clear();
                boards.addAll(response.getResults());
                boardAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Throwable e) {
                ToastUtils.showToast(SearchActivity.this, e);
            }
        });
        // Sends the raw trimmed keyword, not the quoted regex; matching is left to the backend.
        // Only success is handled, so a failed post search leaves the previous posts shown.
        ForumApi.getInstance().searchPosts(keyword, 0, 20, new ApiCallbacks.ApiCallback<MaxResponse<Post>>() {
            @Override
            public void onSuccess(MaxResponse<Post> response) {
                // Clears first so the list shows only this search's posts.
                posts.clear();
                posts.addAll(response.getResults());
                postAdapter.notifyDataSetChanged();
            }
        });
    }
}
