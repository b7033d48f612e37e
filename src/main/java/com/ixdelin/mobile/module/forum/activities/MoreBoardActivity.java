/*
 * Lists the boards passed in the "intent_key_board_list" extra, dropping every entry whose id is
 * null or empty, in a vertical RecyclerView through BoardListAdapter with an empty banner list.
 * The extra must be an ArrayList of Board; a missing extra makes the loop throw.
 */
package com.ixdelin.mobile.module.forum.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.ixdelin.mobile.module.forum.R;
import com.ixdelin.mobile.module.forum.adapter.BoardListAdapter;
import com.ixdelin.mobile.module.forum.models.Banner;
import com.ixdelin.mobile.module.forum.models.Board;

import java.util.ArrayList;

/**
 * All the quick boards (intent_key_board_list), the "more" entry left out.
 */
public class MoreBoardActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mforum_activity_more_board);
        ArrayList<Board> boards = new ArrayList<>();
        // Unchecked cast: anything other than an ArrayList<Board> fails here or in the loop, and a
        // null extra throws a NullPointerException.
        for (Board board : (ArrayList<Board>) getIntent().getSerializableExtra("intent_key_board_list")) {
            // TextUtils.isEmpty treats both null and "" as empty, so entries of either kind are
            // skipped.
            if (!TextUtils.isEmpty(board.getId())) {
                boards.add(board);
            }
        }
        RecyclerView list = (RecyclerView) findViewById(R.id.recycle_view);
        list.setLayoutManager(new LinearLayoutManager(this));
        // Passes a fresh empty banner list so the adapter gets only the filtered boards.
        list.setAdapter(new BoardListAdapter(this, new ArrayList<Banner>(), boards));
    }
}
