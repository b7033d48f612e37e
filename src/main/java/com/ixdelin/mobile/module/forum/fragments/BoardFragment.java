/*
 * Lists the first page of posts of one kind, fetched through ForumApi.getPosts, and opens a post's
 * detail when it is tapped. newInstance stores the kind in the arguments, onCreateView builds the
 * list and calls refresh, and refresh refills the one posts list that both the adapter and the
 * click handler read.
 */
package com.ixdelin.mobile.module.forum.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.forum.R;
import com.ixdelin.mobile.module.forum.activities.PostDetailActivity;
import com.ixdelin.mobile.module.forum.adapter.PostAdapter;
import com.ixdelin.mobile.module.forum.api.ForumApi;
import com.ixdelin.mobile.module.forum.models.Post;

import java.util.ArrayList;

/**
 * The posts of one kind (1 new, 2 recommended, 3 hot) on the concise forum home; a post opens its detail.
 */
public class BoardFragment extends Fragment {
    /**
     * Every request asks for skip 0 and this limit, so at most 20 posts are ever listed.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * Final because it is filled in place: refresh clears and refills this same instance, and the
     * click handler indexes it by row position.
     */
    private final ArrayList<Post> posts = new ArrayList<>();
    private PostAdapter adapter;
    private View emptyView;

    /**
     * The kind travels in the arguments bundle, which the system restores when it recreates the
     * fragment; refresh reads it back under the same "kind" key.
     */
    public static BoardFragment newInstance(int kind) {
        BoardFragment fragment = new BoardFragment();
        Bundle args = new Bundle();
        args.putInt("kind", kind);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mforum_fragment_board, container, false);
        ListView list = (ListView) view.findViewById(R.id.list);
        emptyView = view.findViewById(R.id.empty);
        adapter = new PostAdapter(getContext(), posts);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position is used directly as an index into posts, which holds while the
                // list has no header rows.
                Intent intent = new Intent(getContext(), PostDetailActivity.class);
                intent.putExtra("postId", posts.get(position).getId());
                startActivity(intent);
            }
        });
        // Runs only after adapter is set, because refresh returns early while adapter is null.
        refresh();
        return view;
    }

    /** Loads the first page again; before the view exists it waits for it. */
    public void refresh() {
        if (adapter == null) {
            return;
        }
        ForumApi.getInstance().getPosts(getArguments().getInt("kind"), 0, PAGE_SIZE, new ApiCallbacks.ApiCallback<MaxResponse<Post>>() {
            @Override
            public void onSuccess(MaxResponse<Post> response) {
                // Clearing first makes a refresh replace rather than append: 20 posts followed by
                // a response of 5 leaves 5, and an empty response shows emptyView.
                posts.clear();
                posts.addAll(response.getResults());
                adapter.notifyDataSetChanged();
                emptyView.setVisibility(posts.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }
}
