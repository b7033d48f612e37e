package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Stand-in for the app backend's feed paths (under /app/feed/), over the seed's "feedPosts" (each with
 * the users who liked and favourited it, and its comments) and "feedFollows" (whom each user follows):
 * the followed authors' posts, an author's posts, one post, like/favourite toggles and comments.
 * Posts are answered with the asking user's like/favourite flags and the counts of the stored state.
 */
class FeedBackend {
    private final JSONObject seed;

    FeedBackend(JSONObject seed) {
        this.seed = seed;
    }

    Object route(String method, String path, Map<String, String> query, JSONObject body, JSONObject user)
            throws JSONException, SdkRestService.ApiError {
        String[] parts = path.substring("/feed/".length()).split("/");
        if (parts[0].equals("users") && parts.length == 3 && parts[2].equals("posts")) {
            return SdkRestService.page(posts(new JSONArray().put(parts[1]), user), query, 20);
        }
        if (parts[0].equals("posts") && parts.length == 2 && parts[1].equals("followed")) {
            if (user == null) {
                throw new SdkRestService.ApiError(401, 401, "not signed in");
            }
            JSONArray follows = seed.getJSONObject("feedFollows").optJSONArray(user.getString("userId"));
            return SdkRestService.page(posts(follows == null ? new JSONArray() : follows, user), query, 20);
        }
        if (!parts[0].equals("posts") || parts.length < 2) {
            throw new SdkRestService.ApiError(404, 404, "no such path");
        }
        JSONObject post = post(parts[1]);
        if (parts.length == 2) {
            return view(post, user);
        }
        JSONArray comments = post.getJSONArray("comments");
        if (parts[2].equals("comments") && method.equals("GET")) {
            List<JSONObject> list = new ArrayList<JSONObject>();
            for (int i = 0; i < comments.length(); i++) {
                list.add(comments.getJSONObject(i));
            }
            return SdkRestService.page(list, query, 20);
        }
        if (user == null) {
            throw new SdkRestService.ApiError(401, 401, "not signed in");
        }
        if (parts[2].equals("comments")) {
            String content = body.optString("content").trim();
            if (content.isEmpty()) {
                throw new SdkRestService.ApiError(400, 400, "评论内容为空");
            }
            JSONObject comment = new JSONObject().put("authorName", user.getString("userId"))
                    .put("content", content).put("createdAt", now());
            comments.put(comment);
            return comment;
        }
        String key = parts[2].equals("like") ? "likedBy" : parts[2].equals("favorite") ? "favoredBy" : null;
        if (key == null || method.equals("GET")) {
            throw new SdkRestService.ApiError(404, 404, "no such path");
        }
        JSONArray users = post.getJSONArray(key);
        int index = indexOf(users, user.getString("userId"));
        if (method.equals("POST") == (index >= 0)) {
            throw new SdkRestService.ApiError(400, 400, method.equals("POST") ? "already done" : "not done");
        }
        if (index >= 0) {
            users.remove(index);
        } else {
            users.put(user.getString("userId"));
        }
        return new JSONObject().put("count", users.length());
    }

    private JSONObject post(String id) throws JSONException, SdkRestService.ApiError {
        JSONArray posts = seed.getJSONArray("feedPosts");
        for (int i = 0; i < posts.length(); i++) {
            if (posts.getJSONObject(i).getString("objectId").equals(id)) {
                return posts.getJSONObject(i);
            }
        }
        throw new SdkRestService.ApiError(404, 404, "no post " + id);
    }

    // the posts of these authors as the user sees them, newest first
    private List<JSONObject> posts(JSONArray authors, JSONObject user) throws JSONException {
        List<JSONObject> list = new ArrayList<JSONObject>();
        JSONArray posts = seed.getJSONArray("feedPosts");
        for (int i = 0; i < posts.length(); i++) {
            if (indexOf(authors, posts.getJSONObject(i).getString("authorId")) >= 0) {
                list.add(view(posts.getJSONObject(i), user));
            }
        }
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return b.optString("createdAt").compareTo(a.optString("createdAt"));
            }
        });
        return list;
    }

    private JSONObject view(JSONObject post, JSONObject user) throws JSONException {
        JSONObject view = new JSONObject(post.toString());
        String userId = user == null ? "" : user.getString("userId");
        view.put("like", indexOf(post.getJSONArray("likedBy"), userId) >= 0)
                .put("likeCount", post.getJSONArray("likedBy").length())
                .put("favorite", indexOf(post.getJSONArray("favoredBy"), userId) >= 0)
                .put("favoriteCount", post.getJSONArray("favoredBy").length())
                .put("commentCount", post.getJSONArray("comments").length());
        view.remove("likedBy");
        view.remove("favoredBy");
        view.remove("comments");
        return view;
    }

    private static int indexOf(JSONArray values, String value) throws JSONException {
        for (int i = 0; i < values.length(); i++) {
            if (values.getString(i).equals(value)) {
                return i;
            }
        }
        return -1;
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}
