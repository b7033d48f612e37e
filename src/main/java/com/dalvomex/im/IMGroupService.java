/*
 * Client for the group endpoints of a REST API rooted at baseUrl. Each method builds a URL under
 * /groups and wraps it in a PoetRequest with headers freshly made by HeaderFactory.create(). It
 * then runs the request through this instance's RequestExecutor and returns the parsed result
 * directly, which is why the task classes call it from run() instead of from the UI thread.
 * Failures surface as ParrotException, and the two list queries also throw one when the server
 * returns an empty array. No state is kept between calls beyond baseUrl and the executor.
 */
package com.dalvomex.im;

import com.dalvomex.im.entity.Group;
import com.dalvomex.im.entity.Message;
import com.dalvomex.im.entity.MessageHistory;
import com.dalvomex.social.thirdparty.internal.PoetRequest;
import com.dalvomex.utils.JSONBuilder;
import com.dalvomex.social.thirdparty.internal.URLBuilder;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class IMGroupService {
    /**
     * Created in the constructor, so each service instance has its own executor.
     */
    private RequestExecutor client;
    private String baseUrl;

    public IMGroupService(String baseUrl) {
        this.baseUrl = baseUrl;
        client = new RequestExecutor();
    }

    public Group createGroup(String owner, String name, List<String> members)
            throws ParrotException {
        String url = String.format("%s/groups", baseUrl);
        // The local Group serves as both request body and return value. After the POST, the id
        // returned by executeForId is written into it, so the caller gets back the name, owner and
        // members it passed plus the new id.
        Group group = new Group();
        group.setName(name);
        group.setOwner(owner);
        group.setMembers(members);
        PoetRequest request = PoetRequest.newBuilder().url(url)
                .post()
                .body(PoetRequest.Body.from(group.toJSONObject()))
                .headers(HeaderFactory.create())
                .build();
        group.setId(client.executeForId(request));
        return group;
    }

    public void deleteGroup(String groupId) throws ParrotException {
        String url = String.format("%s/groups/%s", baseUrl, groupId);
        PoetRequest request = PoetRequest.newBuilder().url(url)
                .delete()
                .headers(HeaderFactory.create())
                .build();
        client.execute(request);
    }

    /**
     * Sends the whole group as JSON with PUT to /groups/{id}, so the group must already carry its
     * id, such as the one createGroup sets.
     */
    public void updateGroup(final Group group) throws ParrotException {
        String url = String.format("%s/groups/%s", baseUrl, group.getId());
        PoetRequest request = PoetRequest.newBuilder().url(url)
                .put()
                .body(PoetRequest.Body.from(group.toJSONObject()))
                .headers(HeaderFactory.create())
                .build();
        client.execute(request);
    }

    public List<Group> searchGroups(int skip, int limit, Map<String, String> params, String sort)
            throws ParrotException {
        // skip, limit and sort are added through paramIfExist under the names _skip, _limit and
        // _sort, and the params map is appended as query parameters. For example, skip 20, limit
        // 10 and sort "name" become _skip, _limit and _sort with those values.
        String url = URLBuilder.newBuilder(baseUrl).path("groups")
                .paramIfExist("_skip", skip)
                .paramIfExist("_limit", limit)
                .paramIfExist("_sort", sort)
                .query(params)
                .build();
        PoetRequest request = PoetRequest.newBuilder().url(url)
                .get()
                .headers(HeaderFactory.create())
                .build();
        List<Group> list = Group.fromJSONArray(client.executeForArray(request));
        // An empty result is turned into a ParrotException rather than returned, so callers
        // receive either at least one group or an error.
        if(list.isEmpty()) {
            throw new ParrotException("Group not found.");
        }
        return list;
    }

    public Group getGroupInfo(String groupId) throws ParrotException {
        String url = String.format("%s/groups/%s", baseUrl, groupId);
        PoetRequest request = PoetRequest.newBuilder().url(url)
                .get()
                .headers(HeaderFactory.create())
                .build();
        // The single JSON object from the server is parsed into a Group.
        return Group.fromJSONObject(client.executeForObject(request));
    }

    public void setOrUpdateAttributes(String groupId, JSONObject attributes) throws ParrotException {
        String url = String.format("%s/groups/%s/attributes", baseUrl, groupId);
        JSONObject finalAttributes = JSONBuilder.wrap(attributes).build();
        // setOrUpdateAttributes and setAttributes send the same wrapped body to the same
        // /attributes URL. They differ only in the HTTP method: POST here, PUT in setAttributes.
        PoetRequest request = PoetRequest.newBuilder().url(url)
                .body(PoetRequest.Body.from(finalAttributes))
                .post()
                .headers(HeaderFactory.create())
                .build();
        client.execute(request);
    }

    public void setAttributes(String groupId, JSONObject attributes) throws ParrotException {
        String url = String.format("%s/groups/%s/attributes", baseUrl, groupId);
        JSONObject finalAttributes = JSONBuilder.wrap(attributes).build();
        PoetRequest request = PoetRequest.newBuilder().url(url)
                .body(PoetRequest.Body.from(finalAttributes))
                .put()
                .headers(HeaderFactory.create())
                .build();
        client.execute(request);
    }

    public JSONObject getAttributes(String groupId) throws ParrotException {
        String url = String.format("%s/groups/%s/attributes", baseUrl, groupId);
        PoetRequest request = PoetRequest.newBuilder().url(url)
                .get()
                .headers(HeaderFactory.create())
                .build();
        // The server's object is returned as parsed, without conversion to an entity.
        return client.executeForObject(request);
    }

    public void deleteAttributes(String groupId) throws ParrotException {
        String url = String.format("%s/groups/%s/attributes", baseUrl, groupId);
        PoetRequest request = PoetRequest.newBuilder().url(url)
                .delete()
                .headers(HeaderFactory.create())
                .build();
        client.execute(request);
    }

    public void addGroupMember(String groupId, List<String> members) throws ParrotException {
        String url = String.format("%s/groups/%s/members", baseUrl, groupId);
        // The body has the shape {"members": [ids]}. removeGroupMember sends the same shape to the
        // same URL, but with DELETE instead of POST.
        JSONObject data = new JSONBuilder()
                .putAlways("members", IMUtils.convertStringListToJSONArray(members))
                .build();
        PoetRequest request = PoetRequest.newBuilder().url(url)
                .body(PoetRequest.Body.from(data))
                .post()
                .headers(HeaderFactory.create())
                .build();
        client.execute(request);
    }

    public void removeGroupMember(String groupId, List<String> members) throws ParrotException {
        String url = String.format("%s/groups/%s/members", baseUrl, groupId);
        JSONObject data = new JSONBuilder()
                .putAlways("members", IMUtils.convertStringListToJSONArray(members))
                .build();
        PoetRequest request = PoetRequest.newBuilder().url(url)
                .body(PoetRequest.Body.from(data))
                .delete()
                .headers(HeaderFactory.create())
                .build();
        client.execute(request);
    }

    /**
     * Worked URL: with groupId g1, ts 0, limit 20 and you u1 the path ends in
     * /groups/g1/chats?limit=20&you=u1. With ts 1500 it ends in
     * /groups/g1/chats?ts=1500&limit=20&you=u1.
     */
    public List<MessageHistory> getRecentGroupMessages(String groupId, long ts, int limit, String you)
            throws ParrotException {
        // a zero timestamp leaves the ts parameter out
        String url = String.format("%s/groups/%s/chats?%slimit=%d&you=%s",
                baseUrl, groupId, ts == 0 ? "" : "ts=" + String.valueOf(ts) + "&", limit, you);
        PoetRequest request = PoetRequest.newBuilder().url(url)
                .get()
                .headers(HeaderFactory.create())
                .build();
        // As in searchGroups, an empty history throws "Messages not found." instead of returning
        // an empty list.
        List<MessageHistory> list = MessageHistory.fromJSONArray(client.executeForArray(request));
        if (list.isEmpty()) {
            throw new ParrotException("Messages not found.");
        }
        return list;
    }

    public void hiddenGroupMessage(String groupId, String user, long ts) throws ParrotException {
        // Uses DELETE with the you and hide query parameters. ts is formatted with %d, so user u1
        // and ts 1500 give chats?you=u1&hide=1500.
        String url = String.format("%s/groups/%s/chats?you=%s&hide=%d", baseUrl, groupId, user, ts);
        PoetRequest request = PoetRequest.newBuilder().url(url)
                .delete()
                .headers(HeaderFactory.create())
                .build();
        client.execute(request);
    }

    public void sendMessage(String groupId, Message message) throws ParrotException {
        String url = String.format("%s/groups/%s/chats", baseUrl, groupId);
        // Posts the message's JSON to the group's /chats collection.
        PoetRequest request = PoetRequest.newBuilder().url(url)
                .body(PoetRequest.Body.from(message.toJSONObject()))
                .post()
                .headers(HeaderFactory.create())
                .build();
        client.execute(request);
    }

    public void recallMessage(String groupId, String messageId) throws ParrotException {
        String url = String.format("%s/groups/%s/chats/%s", baseUrl, groupId, messageId);
        // Recalling targets one message by id with DELETE on /chats/{messageId}.
        PoetRequest request = PoetRequest.newBuilder().url(url)
                .delete()
                .headers(HeaderFactory.create())
                .build();
        client.execute(request);
    }

}
