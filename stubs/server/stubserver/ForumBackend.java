package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Stand-in for the app backend's forum paths (under /app/forum/), over the seed's forumBoards, forumPosts
 * and forumBanners. A board is answered for the asking user: followNum, postNum and whether they follow it
 * (attentionBoard). Its rules: guests read a board's posts only when it admits them (notRegisterInBoard),
 * a board with attentionIn only to those who follow it (joining it makes one a follower, unfollowing ends it).
 */
class ForumBackend {
    private final JSONObject seed;

    ForumBackend(JSONObject seed) {
        this.seed = seed;
    }

    Object route(String path, Map<String, String> query, JSONObject user) throws JSONException, SdkRestService.ApiError {
        String userId = user == null ? null : user.getString("userId");
        String[] parts = path.substring("/forum/".length()).split("/");
        if (path.equals("/forum/banners")) {
            return banners(userId);
        }
        if (path.equals("/forum/boards")) {
            return boards(new JSONObject(value(query, "where", "{}")), value(query, "order", ""), query, userId);
        }
        if (path.equals("/forum/boards/quick")) {
            JSONArray quick = new JSONArray();
            for (JSONObject board : all("forumBoards")) {
                quick.put(board(board, userId));
            }
            // the last entry is "more", with no id
            quick.put(new JSONObject().put("id", ""));
            return new JSONObject().put("count", quick.length()).put("results", quick);
        }
        if (parts[0].equals("boards") && parts.length >= 2) {
            JSONObject board = find("forumBoards", parts[1]);
            if (parts.length == 2) {
                return board(board, userId);
            }
            if (parts[2].equals("posts")) {
                enter(board, userId);
                List<JSONObject> posts = new ArrayList<JSONObject>();
                for (JSONObject post : all("forumPosts")) {
                    if (post.getString("boardId").equals(board.getString("id"))) {
                        posts.add(post);
                    }
                }
                sort(posts, "-createdAt");
                sort(posts, "-top");
                return SdkRestService.page(posts, query, 20);
            }
            if (userId == null) {
                throw new SdkRestService.ApiError(401, 401, "not signed in");
            }
            if (parts[2].equals("follow") || parts[2].equals("join")) {
                if (!following(board, userId)) {
                    board.getJSONArray("followers").put(userId);
                }
                return board(board, userId);
            }
            if (parts[2].equals("unfollow")) {
                JSONArray followers = board.getJSONArray("followers");
                for (int i = followers.length() - 1; i >= 0; i--) {
                    if (followers.getString(i).equals(userId)) {
                        followers.remove(i);
                    }
                }
                return board(board, userId);
            }
        }
        if (path.equals("/forum/posts")) {
            int kind = Integer.parseInt(value(query, "kind", "1"));
            List<JSONObject> posts = new ArrayList<JSONObject>();
            for (JSONObject post : all("forumPosts")) {
                if (kind != 2 || post.optBoolean("recommended")) {
                    posts.add(post);
                }
            }
            sort(posts, "-createdAt");
            if (kind == 3) {
                sort(posts, "-replyCount");
            }
            return SdkRestService.page(posts, query, 20);
        }
        if (parts[0].equals("posts") && parts.length == 2) {
            JSONObject post = find("forumPosts", parts[1]);
            if (userId == null && !find("forumBoards", post.getString("boardId")).optBoolean("notRegisterInBoard")) {
                throw new SdkRestService.ApiError(401, 401, "not signed in");
            }
            return post;
        }
        if (path.equals("/forum/search")) {
            String keyword = value(query, "keyword", "");
            List<JSONObject> posts = new ArrayList<JSONObject>();
            for (JSONObject post : all("forumPosts")) {
                if (post.optString("title").contains(keyword) || post.optString("content").contains(keyword)) {
                    posts.add(post);
                }
            }
            sort(posts, "-createdAt");
            return SdkRestService.page(posts, query, 20);
        }
        throw new SdkRestService.ApiError(404, 404, "no such path");
    }

    // each banner with the board of its post, or its board
    private JSONObject banners(String userId) throws JSONException, SdkRestService.ApiError {
        JSONArray results = new JSONArray();
        for (JSONObject banner : all("forumBanners")) {
            JSONObject item = new JSONObject().put("pic", banner.getString("pic"));
            String boardId = banner.optString("boardId");
            if (banner.has("postId")) {
                item.put("postId", banner.getString("postId"));
                boardId = find("forumPosts", banner.getString("postId")).getString("boardId");
            }
            results.put(item.put("board", board(find("forumBoards", boardId), userId)));
        }
        return new JSONObject().put("results", results);
    }

    // the boards matching where (a field's value, or {"$regex": ...}), sorted by order, a page of them
    private JSONObject boards(JSONObject where, String order, Map<String, String> query, String userId)
            throws JSONException {
        List<JSONObject> boards = new ArrayList<JSONObject>();
        for (JSONObject board : all("forumBoards")) {
            JSONObject answer = board(board, userId);
            boolean match = true;
            for (Iterator<String> keys = where.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object condition = where.get(key);
                String value = String.valueOf(answer.opt(key));
                match &= condition instanceof JSONObject
                        ? Pattern.compile(((JSONObject) condition).getString("$regex")).matcher(value).find()
                        : String.valueOf(condition).equals(value);
            }
            if (match) {
                boards.add(answer);
            }
        }
        if (!order.isEmpty()) {
            sort(boards, order);
        }
        return SdkRestService.page(boards, query, 20);
    }

    private JSONObject board(JSONObject board, String userId) throws JSONException {
        JSONObject answer = new JSONObject(board.toString());
        answer.remove("followers");
        int posts = 0;
        for (JSONObject post : all("forumPosts")) {
            posts += post.getString("boardId").equals(board.getString("id")) ? 1 : 0;
        }
        return answer.put("followNum", board.getJSONArray("followers").length()).put("postNum", posts)
                .put("attentionBoard", userId != null && following(board, userId));
    }

    private static void enter(JSONObject board, String userId) throws JSONException, SdkRestService.ApiError {
        if (userId == null && (!board.optBoolean("notRegisterInBoard") || board.optBoolean("attentionIn"))) {
            throw new SdkRestService.ApiError(401, 401, "not signed in");
        }
        if (board.optBoolean("attentionIn") && !following(board, userId)) {
            throw new SdkRestService.ApiError(403, 403, "join the board first");
        }
    }

    private static boolean following(JSONObject board, String userId) throws JSONException {
        JSONArray followers = board.getJSONArray("followers");
        for (int i = 0; i < followers.length(); i++) {
            if (followers.getString(i).equals(userId)) {
                return true;
            }
        }
        return false;
    }

    private List<JSONObject> all(String key) throws JSONException {
        List<JSONObject> all = new ArrayList<JSONObject>();
        JSONArray array = seed.getJSONArray(key);
        for (int i = 0; i < array.length(); i++) {
            all.add(array.getJSONObject(i));
        }
        return all;
    }

    private JSONObject find(String key, String id) throws JSONException, SdkRestService.ApiError {
        for (JSONObject item : all(key)) {
            if (item.getString("id").equals(id)) {
                return item;
            }
        }
        throw new SdkRestService.ApiError(404, 404, "no " + id);
    }

    // stable sort by a field, "-field" for descending
    private static void sort(List<JSONObject> list, String order) {
        final boolean descending = order.startsWith("-");
        final String key = descending ? order.substring(1) : order;
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                Object x = a.opt(key);
                Object y = b.opt(key);
                int result = x instanceof Number && y instanceof Number
                        ? Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue())
                        : String.valueOf(x).compareTo(String.valueOf(y));
                return descending ? -result : result;
            }
        });
    }

    private static String value(Map<String, String> query, String key, String otherwise) {
        return query.containsKey(key) ? query.get(key) : otherwise;
    }
}
