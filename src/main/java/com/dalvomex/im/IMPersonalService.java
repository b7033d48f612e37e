/*
 * Client for the IM server's REST paths. Each public method builds one HTTP request on baseUrl,
 * adds the app id and key headers from HeaderFactory fresh for that request, and runs it through
 * the instance's single RequestExecutor. Reads go through get or list, which differ only in
 * expecting an object or an array. Writes go through send, which discards the answer. Each method
 * returns its parsed result directly and declares ParrotException for a failed call.
 */
package com.dalvomex.im;

import com.dalvomex.im.entity.Friend;
import com.dalvomex.im.entity.FriendInfo;
import com.dalvomex.im.entity.Group;
import com.dalvomex.im.entity.MessageHistory;
import com.dalvomex.im.entity.Room;
import com.dalvomex.im.entity.Stranger;
import com.dalvomex.im.entity.StrangerInfo;
import com.dalvomex.im.entity.User;
import com.dalvomex.im.entity.UserInfo;
import com.dalvomex.social.thirdparty.internal.PoetRequest;
import com.dalvomex.social.thirdparty.internal.URLBuilder;
import com.dalvomex.utils.JSONBuilder;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The paths of one user: {baseUrl}/{userId}/...
 */
public class IMPersonalService {
    /**
     * One executor per service instance, made in the constructor and reused for every request.
     */
    private RequestExecutor client;
    /**
     * Prefix for every URL; paths are appended as given, starting with a slash, and ids are
     * concatenated with no encoding.
     */
    private String baseUrl;

    public IMPersonalService(String baseUrl) {
        this.baseUrl = baseUrl;
        client = new RequestExecutor();
    }

    /**
     * GET of baseUrl plus path, expecting a JSON object; for example "/u1/attributes" is simply
     * appended to baseUrl.
     */
    private JSONObject get(String path) throws ParrotException {
        return client.executeForObject(PoetRequest.newBuilder().url(baseUrl + path)
                .get()
                .headers(HeaderFactory.create())
                .build());
    }

    /**
     * Same as get, but expects the answer to be a JSON array, for the list endpoints.
     */
    private JSONArray list(String path) throws ParrotException {
        return client.executeForArray(PoetRequest.newBuilder().url(baseUrl + path)
                .get()
                .headers(HeaderFactory.create())
                .build());
    }

    /**
     * Runs method, a builder already set to PUT, POST or DELETE, against baseUrl plus path. A null
     * body sends the request without one. The answer is ignored, so the caller only learns success
     * or a ParrotException.
     */
    private void send(String path, PoetRequest.Builder method, JSONObject body) throws ParrotException {
        client.execute(method.url(baseUrl + path)
                .body(body == null ? null : PoetRequest.Body.from(body))
                .headers(HeaderFactory.create())
                .build());
    }

    /**
     * Shared by the friend and stranger histories; kind picks the "friends" or "strangers"
     * segment.
     */
    private List<MessageHistory> getChatRecords(String kind, String userId, String otherId, long ts, int limit)
            throws ParrotException {
        // For kind "friends", user u1 and other f2, the segments are u1, friends, f2, chats under
        // baseUrl. A ts of 0 is passed as null rather than as "0", so 0 means no ts value.
        String url = URLBuilder.newBuilder(baseUrl).path(userId).path(kind).path(otherId).path("chats")
                .paramIfExist("ts", ts == 0 ? null : String.valueOf(ts))
                .paramIfExist("limit", limit)
                .build();
        PoetRequest request = PoetRequest.newBuilder().url(url)
                .get()
                .headers(HeaderFactory.create())
                .build();
        return MessageHistory.fromJSONArray(client.executeForArray(request));
    }

    public UserInfo getUserInfo(String userId) throws ParrotException {
        return User.fromJSONObject(get("/" + userId), UserInfo.class);
    }

    public void updateUserInfo(String userId, JSONObject info) throws ParrotException {
        // PUT of the whole info object to the user's own path.
        send("/" + userId, PoetRequest.newBuilder().put(), info);
    }

    public JSONObject getAttributes(String userId) throws ParrotException {
        return get("/" + userId + "/attributes");
    }

    public void setAttributes(String userId, JSONObject attributes) throws ParrotException {
        // setAttributes and setOrUpdateAttributes hit the same path and differ only in PUT versus
        // POST.
        send("/" + userId + "/attributes", PoetRequest.newBuilder().put(), attributes);
    }

    public void setOrUpdateAttributes(String userId, JSONObject attributes) throws ParrotException {
        send("/" + userId + "/attributes", PoetRequest.newBuilder().post(), attributes);
    }

    public void deleteAttributes(String userId) throws ParrotException {
        // DELETE with no body on the user's attributes.
        send("/" + userId + "/attributes", PoetRequest.newBuilder().delete(), null);
    }

    public List<User> searchUsers(int skip, int limit, Map<String, String> params, String sort)
            throws ParrotException {
        // Unlike the other reads, this path is baseUrl/users, not under a user id. skip, limit and
        // sort go as _skip, _limit and _sort, and params are added as further query parameters.
        String url = URLBuilder.newBuilder(baseUrl).path("users")
                .paramIfExist("_skip", skip)
                .paramIfExist("_limit", limit)
                .paramIfExist("_sort", sort)
                .query(params)
                .build();
        PoetRequest request = PoetRequest.newBuilder().url(url)
                .get()
                .headers(HeaderFactory.create())
                .build();
        return User.fromJSONArray(client.executeForArray(request), User.class);
    }

    public List<Friend> getFriends(String userId) throws ParrotException {
        // Entries are parsed as Friend through User's generic array parser.
        return User.fromJSONArray(list("/" + userId + "/friends"), Friend.class);
    }

    public void addFriend(String userId, String friendId) throws ParrotException {
        // Adding and removing a friend share one path and differ only in POST versus DELETE, with
        // no body.
        send("/" + userId + "/friends/" + friendId, PoetRequest.newBuilder().post(), null);
    }

    public void removeFriend(String userId, String friendId) throws ParrotException {
        send("/" + userId + "/friends/" + friendId, PoetRequest.newBuilder().delete(), null);
    }

    public FriendInfo getFriendInfo(String userId, String friendId) throws ParrotException {
        return User.fromJSONObject(get("/" + userId + "/friends/" + friendId), FriendInfo.class);
    }

    public JSONObject getFriendExtra(String userId, String friendId) throws ParrotException {
        return get("/" + userId + "/friends/" + friendId + "/attributes");
    }

    public void updateFriendExtra(String userId, String friendId, JSONObject extra) throws ParrotException {
        // POSTs extra to the friend's attributes; MarkReadTask uses it with unread set to 0.
        send("/" + userId + "/friends/" + friendId + "/attributes", PoetRequest.newBuilder().post(), extra);
    }

    public List<MessageHistory> getFriendMessages(String userId, String friendId, long ts, int limit)
            throws ParrotException {
        return getChatRecords("friends", userId, friendId, ts, limit);
    }

    public void hiddenFriendChatRecord(String userId, String friendId, long ts) throws ParrotException {
        // The hide value is written straight into the path, so a ts of 1500 gives
        // .../chats?hide=1500 on a DELETE with no body.
        send("/" + userId + "/friends/" + friendId + "/chats?hide=" + ts, PoetRequest.newBuilder().delete(), null);
    }

    public List<Stranger> getStrangers(String userId) throws ParrotException {
        return User.fromJSONArray(list("/" + userId + "/strangers"), Stranger.class);
    }

    public StrangerInfo getStrangerInfo(String userId, String strangerId) throws ParrotException {
        return User.fromJSONObject(get("/" + userId + "/strangers/" + strangerId), StrangerInfo.class);
    }

    public List<MessageHistory> getStrangerMessages(String userId, String strangerId, long ts, int limit)
            throws ParrotException {
        return getChatRecords("strangers", userId, strangerId, ts, limit);
    }

    public void hiddenStrangerChatRecord(String userId, String strangerId, long ts) throws ParrotException {
        // Same hide rule as hiddenFriendChatRecord, on the stranger's chats path.
        send("/" + userId + "/strangers/" + strangerId + "/chats?hide=" + ts, PoetRequest.newBuilder().delete(), null);
    }

    public List<Group> getGroups(String userId) throws ParrotException {
        // Groups and rooms are parsed by their own fromJSONArray, not by User's.
        return Group.fromJSONArray(list("/" + userId + "/groups"));
    }

    public List<Room> getRooms(String userId) throws ParrotException {
        return Room.fromJSONArray(list("/" + userId + "/rooms"));
    }

    // drops these ids from the user's friends and hides what they said to it
    public void deleteInstallIds(String userId, List<String> installIds) throws ParrotException {
        // The ids go in a body field "installs" as a JSON array, sent with DELETE to the user's
        // contacts path.
        JSONObject data = new JSONBuilder()
                .putAlways("installs", IMUtils.convertStringListToJSONArray(installIds))
                .build();
        send("/" + userId + "/contacts", PoetRequest.newBuilder().delete(), data);
    }

    // sends a system message to an install id and returns the message's id
    public String sendCommand(String installId, JSONObject command) throws ParrotException {
        // Not under a user path: the URL is baseUrl/system/{installId}, and the command object is
        // the POST body.
        PoetRequest request = PoetRequest.newBuilder().url(String.format("%s/system/%s", baseUrl, installId))
                .post()
                .body(PoetRequest.Body.from(command))
                .headers(HeaderFactory.create())
                .build();
        return client.executeForId(request);
    }

    // stores the file under the key (its own name when null) and returns its URL
    public String uploadFile(File file, String key) throws ParrotException {
        // With a null key, a file at /sdcard/a.png is stored under a.png.
        String url = URLBuilder.newBuilder(baseUrl).path("upload")
                .param("key", key == null ? file.getName() : key)
                .build();
        // Uploads through the executor's upload call rather than send; optString returns an empty
        // string when the answer has no url field.
        return client.upload(url, HeaderFactory.create(), file).optString("url");
    }
}
