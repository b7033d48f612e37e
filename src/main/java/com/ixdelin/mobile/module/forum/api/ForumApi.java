package com.ixdelin.mobile.module.forum.api;

import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.api.ApiClient;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.forum.models.BannerResponse;
import com.ixdelin.mobile.module.forum.models.Board;
import com.ixdelin.mobile.module.forum.models.Post;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;

import okhttp3.ResponseBody;

/**
 * The forum's paths of the app's backend (under /forum/), through ApiClient.
 */
public class ForumApi {
    /**
     * Holds no state; every call goes straight to ApiClient.
     */
    private static final ForumApi instance = new ForumApi();

    public static ForumApi getInstance() {
        return instance;
    }

    public void getBanners(ApiCallbacks.ApiCallback<BannerResponse> callback) {
        ApiClient.getInstance().get("/forum/banners", callback);
    }

    /** A page of the boards that match where (e.g. {"title": {"$regex": "..."}}), in order ("-followNum": most followed first). */
    public void getBoards(JSONObject where, int skip, int limit, String order, ApiCallbacks.ApiCallback<MaxResponse<Board>> callback) {
        // A null where becomes "{}", i.e. no filter; a null order is sent as an empty value.
        ApiClient.getInstance().get("/forum/boards?where=" + encode(where == null ? "{}" : where.toString()) + "&skip=" + skip + "&limit=" + limit
                + "&order=" + encode(order), callback);
    }

    /** The quick boards of a type (0: all), ending with the "more" entry, which has no id. */
    public void getBoards(int type, ApiCallbacks.ApiCallback<MaxResponse<Board>> callback) {
        ApiClient.getInstance().get("/forum/boards/quick?type=" + type, callback);
    }

    public void getBoard(String boardId, ApiCallbacks.ApiCallback<Board> callback) {
        ApiClient.getInstance().get("/forum/boards/" + encode(boardId), callback);
    }

    /** Follows a board, or unfollows it. */
    public void attentionBoard(String boardId, boolean follow, ApiCallbacks.ApiCallback<ResponseBody> callback) {
        // The action is in the path, so the body is an empty map.
        ApiClient.getInstance().post("/forum/boards/" + encode(boardId) + (follow ? "/follow" : "/unfollow"), Collections.emptyMap(), callback);
    }

    /** Joins a board that must be followed before entering it. */
    public void joinBoard(String boardId, ApiCallbacks.ApiCallback<ResponseBody> callback) {
        ApiClient.getInstance().post("/forum/boards/" + encode(boardId) + "/join", Collections.emptyMap(), callback);
    }

    public void getBoardPosts(String boardId, int skip, int limit, ApiCallbacks.ApiCallback<MaxResponse<Post>> callback) {
        ApiClient.getInstance().get("/forum/boards/" + encode(boardId) + "/posts?skip=" + skip + "&limit=" + limit, callback);
    }

    /** The posts of a kind: 1 new, 2 recommended, 3 hot. */
    public void getPosts(int kind, int skip, int limit, ApiCallbacks.ApiCallback<MaxResponse<Post>> callback) {
        ApiClient.getInstance().get("/forum/posts?kind=" + kind + "&skip=" + skip + "&limit=" + limit, callback);
    }

    public void getPost(String postId, ApiCallbacks.ApiCallback<Post> callback) {
        ApiClient.getInstance().get("/forum/posts/" + encode(postId), callback);
    }

    /** The posts whose title or content holds the keyword. */
    public void searchPosts(String keyword, int skip, int limit, ApiCallbacks.ApiCallback<MaxResponse<Post>> callback) {
        ApiClient.getInstance().get("/forum/search?keyword=" + encode(keyword) + "&skip=" + skip + "&limit=" + limit, callback);
    }

    /**
     * Every caller-supplied piece of a path or query goes through here, so ids and keywords with
     * '/', '&' or '?' cannot split the URL.
     */
    private static String encode(String value) {
        try {
            // A null value is sent as an empty string rather than "null".
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this is not expected to
            // happen.
            throw new IllegalStateException(e);
        }
    }
}
