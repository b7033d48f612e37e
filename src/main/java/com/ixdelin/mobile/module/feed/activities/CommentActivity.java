/*
 * Lists a post's comments and lets a signed-in user add one. onCreate reads the post id, builds a
 * two-line row adapter, wires the send button and loads up to 100 comments. send either routes a
 * signed-out user to login or posts the trimmed text and appends the comment the server returns.
 * postId, the adapter and the input field are shared by both paths, so onCreate sets them before
 * any click can arrive.
 */
package com.ixdelin.mobile.module.feed.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.util.AccountManager;
import com.ixdelin.mobile.module.common.util.LoginRouter;
import com.ixdelin.mobile.module.common.util.TimeFormatUtils;
import com.ixdelin.mobile.module.common.util.ToastUtils;
import com.ixdelin.mobile.module.feed.R;
import com.ixdelin.mobile.module.feed.api.FeedApi;
import com.ixdelin.mobile.module.feed.models.Comment;

/**
 * The comments of a post (extra "intent_key_post_id"), oldest first, and a box to add one.
 */
public class CommentActivity extends AppCompatActivity {
    private String postId;
    private ArrayAdapter<Comment> adapter;
    private EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mfeed_activity_comment);
        postId = getIntent().getStringExtra("intent_key_post_id");
        input = (EditText) findViewById(R.id.mfeed_comment_input);
        // Uses the stock two-line row. super.getView first fills text1 from the comment's
        // toString, and both lines are then overwritten: the author with the relative time, and
        // the comment text.
        adapter = new ArrayAdapter<Comment>(this, android.R.layout.simple_list_item_2, android.R.id.text1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                Comment comment = getItem(position);
                ((TextView) view.findViewById(android.R.id.text1)).setText(comment.getAuthorName() + "  "
                        + TimeFormatUtils.formatServerTime(getContext(), comment.getCreatedAt()));
                ((TextView) view.findViewById(android.R.id.text2)).setText(comment.getContent());
                return view;
            }
        };
        ((ListView) findViewById(R.id.list)).setAdapter(adapter);
        findViewById(R.id.mfeed_comment_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                send();
            }
        });
        // Only the first 100 comments are requested; the screen asks for no further page.
        FeedApi.getInstance().getComments(postId, 0, 100, new ApiCallbacks.ApiCallback<MaxResponse<Comment>>() {
            @Override
            public void onSuccess(MaxResponse<Comment> result) {
                adapter.addAll(result.getResults());
            }

            @Override
            public void onFailure(Throwable e) {
                ToastUtils.showError(CommentActivity.this, e);
            }
        });
    }

    private void send() {
        String content = input.getText().toString().trim();
        // A signed-out user is sent to login, and the typed text stays in the box.
        if (AccountManager.getInstance().isNotLoggedIn(this)) {
            LoginRouter.gotoLogin(this);
        } else {
            FeedApi.getInstance().addComment(postId, content, new ApiCallbacks.ApiCallback<Comment>() {
                @Override
                public void onSuccess(Comment result) {
                    // The returned comment goes at the end, which matches the oldest-first order.
                    // The box is cleared only on success, so a failed send keeps the text.
                    adapter.add(result);
                    input.setText("");
                }

                @Override
                public void onFailure(Throwable e) {
                    ToastUtils.showError(CommentActivity.this, e);
                }
            });
        }
    }
}
