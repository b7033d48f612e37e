package com.ixdelin.mobile.module.forum.models;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The banners as the backend gives them: each a picture and a post (postId) or a board, with the board
 * the post is in.
 */
public class BannerResponse {
    private List<Item> results;

    public static class Item {
        private String pic;
        private String postId;
        private Board board;
    }

    /** The banners, each under the rules of its board. */
    public ArrayList<Banner> convertToBannerList() {
        ArrayList<Banner> banners = new ArrayList<>();
        if (results != null) {
            for (Item item : results) {
                boolean post = !TextUtils.isEmpty(item.postId);
                banners.add(new Banner(post ? item.postId : item.board.getId(), item.pic, post, item.board));
            }
        }
        return banners;
    }
}
