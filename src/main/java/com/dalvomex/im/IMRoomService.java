/*
 * Wraps a room REST API. Each method formats a URL under baseUrl, builds a PoetRequest with the
 * default headers and runs it through one shared RequestExecutor, returning only after the
 * executor returns and reporting failures as ParrotException. Rooms, room attributes, member lists
 * and per-member room attributes each have their own path, and the HTTP verb picks the operation.
 * Results come back either as raw JSONObject values or converted through Room's JSON helpers.
 */
package com.dalvomex.im;

import com.dalvomex.im.entity.Message;
import com.dalvomex.im.entity.Room;
import com.dalvomex.social.thirdparty.internal.PoetRequest;
import com.dalvomex.utils.JSONBuilder;
import com.dalvomex.social.thirdparty.internal.URLBuilder;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class IMRoomService {
    /**
     * Prefix for every request path, used exactly as given, so a trailing slash would give a
     * double slash in formats such as "%s/rooms".
     */
    private String baseUrl;
    /**
     * Created once in the constructor and reused for every request this service makes.
     */
    private RequestExecutor executor;


    public IMRoomService(String baseUrl) {
        this.baseUrl = baseUrl;
        executor = new RequestExecutor();
    }


    /**
     * The room built locally from name and members is the POST body. The response yields only the
     * new id, which is set on that same Room before it is returned, so its other fields show what
     * was sent, not a fresh server read.
     */
    public Room createRoom(String name, List<String> members) throws ParrotException {
        String url = String.format("%s/rooms", baseUrl);
        Room r = new Room();
        r.setName(name);
        r.setMembers(members);

        PoetRequest req = PoetRequest.newBuilder()
                .url(url)
                .post()
                .body(PoetRequest.Body.from(r.toJSONObject()))
                .headers(HeaderFactory.defaultHeaders())
                .build();

        String id = executor.executeForId(req);
        r.setId(id);
        return r;
    }

    /**
     * id is put into the path by String.format without encoding; for example, id "r1" gives
     * base/rooms/r1.
     */
    public Room getRoomInfo(String id) throws ParrotException {
        String url = String.format("%s/rooms/%s", baseUrl, id);

        PoetRequest req = PoetRequest.newBuilder()
                .url(url)
                .get()
                .headers(HeaderFactory.defaultHeaders())
                .build();

        JSONObject obj = executor.executeForObject(req);
        return Room.fromJSONObject(obj);
    }

    /**
     * The room's own id picks the target path and its full JSON is the PUT body, so the id must
     * already be set, for example by createRoom or getRoomInfo.
     */
    public void updateRoom(Room r) throws ParrotException {
        String url = String.format("%s/rooms/%s", baseUrl, r.getId());
        PoetRequest req = PoetRequest.newBuilder()
                .url(url)
                .put()
                .body(PoetRequest.Body.from(r.toJSONObject()))
                .headers(HeaderFactory.defaultHeaders())
                .build();

        executor.execute(req);
    }

    /**
     * URLBuilder adds the paging and sort parameters plus the free-form query entries, and the
     * returned array is converted into rooms.
     */
    public List<Room> searchRooms(int skip, int limit, Map<String, String> query, String sort) throws ParrotException {
        String url = URLBuilder.newBuilder(baseUrl)
                .path("rooms")
                .paramIfExist("_skip", skip)
                .paramIfExist("_limit", limit)
                .paramIfExist("_sort", sort)
                .query(query)
                .build();
        PoetRequest req = PoetRequest.newBuilder()
                .url(url)
                .get()
                .headers(HeaderFactory.defaultHeaders())
                .build();

        JSONArray arr = executor.executeForArray(req);
        List<Room> result = Room.fromJSONArray(arr);
        // A search with no matches is reported as an error rather than an empty list, so callers
        // must catch ParrotException to tell "no rooms" apart from a successful search.
        if (0 == result.size()) {
            throw new ParrotException("Room not found.");
        }
        return result;
    }

    public void deleteRoom(String id) throws ParrotException {
        String url = String.format("%s/rooms/%s", baseUrl, id);
        PoetRequest req = PoetRequest.newBuilder()
                .url(url)
                .delete()
                .headers(HeaderFactory.defaultHeaders())
                .build();
        executor.execute(req);
    }

    /**
     * The literal "?room" is appended after the formatted path; for example, id "r1" gives
     * base/system/r1?room, with the message JSON as the POST body.
     */
    public void sendRoomSystemMessage(String id, Message m) throws ParrotException {
        String url = String.format("%s/system/%s?room", baseUrl, id);
        JSONObject msg = m.toJSONObject();
        PoetRequest req = PoetRequest.newBuilder()
                .url(url)
                .body(PoetRequest.Body.from(msg))
                .post()
                .headers(HeaderFactory.defaultHeaders())
                .build();
        executor.execute(req);
    }


    /**
     * Sends the wrapped attributes with POST, while setAttributes sends the same body to the same
     * path with PUT; the verb is the only difference between the two.
     */
    public void setOrUpdateAttributes(String id, JSONObject attrs) throws ParrotException {
        String url = String.format("%s/rooms/%s/attributes", baseUrl, id);
        JSONObject body = JSONBuilder.wrap(attrs).build();
        PoetRequest r = PoetRequest.newBuilder()
                .url(url)
                .body(PoetRequest.Body.from(body))
                .post()
                .headers(HeaderFactory.defaultHeaders())
                .build();
        executor.execute(r);
    }


    public void setAttributes(String id, JSONObject attrs) throws ParrotException {
        String url = String.format("%s/rooms/%s/attributes", baseUrl, id);
        JSONObject body = JSONBuilder.wrap(attrs).build();
        PoetRequest r = PoetRequest.newBuilder()
                .url(url)
                .body(PoetRequest.Body.from(body))
                .put()
                .headers(HeaderFactory.defaultHeaders())
                .build();
        executor.execute(r);
    }


    /**
     * Returns the executor's JSON object as-is, with no conversion.
     */
    public JSONObject getAttributes(String id) throws ParrotException {
        String url = String.format("%s/rooms/%s/attributes", baseUrl, id);
        PoetRequest r = PoetRequest.newBuilder()
                .url(url)
                .get()
                .headers(HeaderFactory.defaultHeaders())
                .build();
        return executor.executeForObject(r);
    }


    public void deleteAttributes(String id) throws ParrotException {
        String url = String.format("%s/rooms/%s/attributes", baseUrl, id);
        PoetRequest r = PoetRequest.newBuilder()
                .url(url)
                .delete()
                .headers(HeaderFactory.defaultHeaders())
                .build();

        executor.execute(r);
    }


    /**
     * The body has the shape {"members": [...]}, built from the string list; removeRoomMember
     * sends the same shape.
     */
    public void addRoomMember(String id, List<String> members) throws ParrotException {
        String url = String.format("%s/rooms/%s/members", baseUrl, id);
        JSONObject params = new JSONBuilder()
                .putAlways("members", IMUtils.convertStringListToJSONArray(members))
                .build();
        PoetRequest r = PoetRequest.newBuilder()
                .url(url)
                .body(PoetRequest.Body.from(params))
                .post()
                .headers(HeaderFactory.defaultHeaders())
                .build();
        executor.execute(r);
    }


    /**
     * Same {"members": [...]} body and path as addRoomMember, but sent with DELETE.
     */
    public void removeRoomMember(String id, List<String> members) throws ParrotException {
        String url = String.format("%s/rooms/%s/members", baseUrl, id);
        JSONObject params = new JSONBuilder()
                .putAlways("members", IMUtils.convertStringListToJSONArray(members))
                .build();
        PoetRequest r = PoetRequest.newBuilder()
                .url(url)
                .body(PoetRequest.Body.from(params))
                .delete()
                .headers(HeaderFactory.defaultHeaders())
                .build();
        executor.execute(r);
    }


    /**
     * The path puts the user before the room; for example, userId "u1" and roomId "r1" give
     * base/u1/rooms/r1. setRoomMemberAttr and delRoomMemberAttr use the same layout.
     */
    public JSONObject getRoomMemberAttr(String roomId, String userId) throws ParrotException {
        String url = String.format("%s/%s/rooms/%s", baseUrl, userId, roomId);
        PoetRequest r = PoetRequest.newBuilder()
                .url(url)
                .get()
                .headers(HeaderFactory.defaultHeaders())
                .build();
        return executor.executeForObject(r);
    }


    public void setRoomMemberAttr(String roomId, String userId, JSONObject attrs) throws ParrotException {
        String url = String.format("%s/%s/rooms/%s", baseUrl, userId, roomId);
        // attrs is passed through JSONBuilder.wrap before becoming the POST body, as the
        // room-attribute setters also do.
        JSONObject body = JSONBuilder.wrap(attrs).build();
        PoetRequest r = PoetRequest.newBuilder()
                .url(url)
                .body(PoetRequest.Body.from(body))
                .post()
                .headers(HeaderFactory.defaultHeaders())
                .build();
        executor.execute(r);
    }


    public void delRoomMemberAttr(String roomId, String userId) throws ParrotException {
        String url = String.format("%s/%s/rooms/%s", baseUrl, userId, roomId);
        PoetRequest r = PoetRequest.newBuilder()
                .url(url)
                .delete()
                .headers(HeaderFactory.defaultHeaders())
                .build();
        executor.execute(r);
    }
}
