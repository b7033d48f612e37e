/*
 * Shows one board, identified by the "intent_key_board_id" extra, with its title, brief and posts;
 * tapping a post opens PostDetailActivity with that post's id. Two independent requests run at
 * once: one fills the board header, the other fills the post list that the adapter and the click
 * listener share. Either may finish first, since each writes to its own views.
 */
package com.ixdelin.mobile.module.forum.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.util.ToastUtils;
import com.ixdelin.mobile.module.forum.R;
import com.ixdelin.mobile.module.forum.adapter.PostAdapter;
import com.ixdelin.mobile.module.forum.api.ForumApi;
import com.ixdelin.mobile.module.forum.models.Board;
import com.ixdelin.mobile.module.forum.models.Post;

import java.util.ArrayList;

/**
 * A board (intent_key_board_id) and its posts; a post opens its detail.
 */
public class NewBoardActivity extends AppCompatActivity {
    /**
     * One list backs both the adapter and the click handler, so a tapped row's position is its
     * index here.
     */
    private final ArrayList<Post> posts = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mforum_activity_new_board);
        String boardId = getIntent().getStringExtra("intent_key_board_id");
        final PostAdapter adapter = new PostAdapter(this, posts);
        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(NewBoardActivity.this, PostDetailActivity.class);
                // Valid because the adapter shows exactly this list in order; anything that
                // reorders or filters rows in the adapter would make the lookup pick the wrong
                // post.
                intent.putExtra("postId", posts.get(position).getId());
                startActivity(intent);
            }
        });
        // Only the success case is handled here, so a failed board request leaves the title and
        // brief views as the layout left them.
        ForumApi.getInstance().getBoard(boardId, new ApiCallbacks.ApiCallback<Board>() {
            @Override
            public void onSuccess(Board board) {
                ((TextView) findViewById(R.id.board_title)).setText(board.getTitle());
                ((TextView) findViewById(R.id.board_brief)).setText(board.getBrief());
            }
        });
        // Requests posts from offset 0 with a count of 50; no further pages are loaded.
        ForumApi.getInstance().getBoardPosts(boardId, 0, 50, new ApiCallbacks.ApiCallback<MaxResponse<Post>>() {
            @Override
            public void onSuccess(MaxResponse<Post> response) {
                // Appends to the shared list, which is empty at this point because this is the
                // only request that fills it.
                posts.addAll(response.getResults());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Throwable e) {
                // On failure only a toast is shown and the list stays empty.
                ToastUtils.showToast(NewBoardActivity.this, e);
            }
        });
    }
}
