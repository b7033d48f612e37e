package com.ixdelin.mobile.module.feed.api;

import com.google.gson.JsonObject;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.api.ApiClient;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.feed.models.Comment;
import com.ixdelin.mobile.module.feed.models.Post;

import okhttp3.Request;
import okhttp3.ResponseBody;

/**
 * The feed's calls to the app's backend (through ApiClient, with the signed-in user's token): the posts
 * of the followed users, a user's posts, one post, likes, favourites and comments.
 */
public class FeedApi {
    private static FeedApi instance;
    private final ApiClient client = ApiClient.getInstance();

    public static synchronized FeedApi getInstance() {
        if (instance == null) {
            instance = new FeedApi();
        }
        return instance;
    }

    /** The posts of the users the signed-in user follows, newest first, a page of them. */
    public void getCarePosts(int skip, int limit, ApiCallbacks.ApiCallback<MaxResponse<Post>> callback) {
        client.get("/feed/posts/followed?skip=" + skip + "&limit=" + limit, callback);
    }

    /** A user's posts, newest first, a page of them. */
    public void getUserPosts(String userId, int skip, int limit, ApiCallbacks.ApiCallback<MaxResponse<Post>> callback) {
        client.get("/feed/users/" + userId + "/posts?skip=" + skip + "&limit=" + limit, callback);
    }

    public void getPost(String postId, ApiCallbacks.ApiCallback<Post> callback) {
        client.get("/feed/posts/" + postId, callback);
    }

    public void like(String postId, ApiCallbacks.ApiCallback<ResponseBody> callback) {
        client.post("/feed/posts/" + postId + "/like", new JsonObject(), callback);
    }

    public void unlike(String postId, ApiCallbacks.ApiCallback<ResponseBody> callback) {
        delete("/feed/posts/" + postId + "/like", callback);
    }

    public void favorite(String postId, ApiCallbacks.ApiCallback<ResponseBody> callback) {
        client.post("/feed/posts/" + postId + "/favorite", new JsonObject(), callback);
    }

    public void unfavorite(String postId, ApiCallbacks.ApiCallback<ResponseBody> callback) {
        delete("/feed/posts/" + postId + "/favorite", callback);
    }

    /** A post's comments, oldest first, a page of them. */
    public void getComments(String postId, int skip, int limit, ApiCallbacks.ApiCallback<MaxResponse<Comment>> callback) {
        client.get("/feed/posts/" + postId + "/comments?skip=" + skip + "&limit=" + limit, callback);
    }

    /** Comments on a post as the signed-in user; the answer is the new comment. */
    public void addComment(String postId, String content, ApiCallbacks.ApiCallback<Comment> callback) {
        JsonObject body = new JsonObject();
        body.addProperty("content", content);
        client.post("/feed/posts/" + postId + "/comments", body, callback);
    }

    private void delete(String path, ApiCallbacks.ApiCallback<ResponseBody> callback) {
        client.call(new Request.Builder().url(client.url(path)).delete(), callback);
    }
}
