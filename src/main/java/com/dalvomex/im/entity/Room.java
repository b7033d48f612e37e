/*
 * Discussion-group entity with an id, a name and member ids, converted to and from org.json
 * objects. It also holds readMembers, which Group calls, so that both entities read "members" the
 * same way. toJSONObject writes only the name and the members; the id is not sent.
 */
package com.dalvomex.im.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A discussion group: named, with members and no owner.
 */
public class Room {
    private String id;
    private String name;
    /**
     * Starts out empty so toJSONObject works on a new room.
     */
    private List<String> members = new ArrayList<String>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getMembers() {
        return members;
    }

    public void setMembers(List<String> members) {
        this.members = members;
    }

    public JSONObject toJSONObject() {
        try {
            // A null name is left out by putOpt, while "members" is always present.
            return new JSONObject().putOpt("name", name).put("members", new JSONArray(members));
        } catch (JSONException e) {
            // The checked JSONException becomes unchecked so that callers need no try block.
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Package-private so that Group can share it; it returns a new list in the array's order, or
     * an empty list when "members" is absent or is not an array.
     */
    static List<String> readMembers(JSONObject json) {
        List<String> members = new ArrayList<String>();
        JSONArray array = json.optJSONArray("members");
        // The null test sits in the loop condition, so an absent array just runs the loop zero
        // times.
        for (int i = 0; array != null && i < array.length(); i++) {
            // optString turns each entry into text; for example, the entry 42 becomes "42".
            members.add(array.optString(i));
        }
        return members;
    }

    public static Room fromJSONObject(JSONObject json) {
        Room room = new Room();
        // Missing fields become null because of the null defaults.
        room.id = json.optString("id", null);
        room.name = json.optString("name", null);
        room.members = readMembers(json);
        return room;
    }

    public static List<Room> fromJSONArray(JSONArray array) {
        List<Room> list = new ArrayList<Room>();
        for (int i = 0; i < array.length(); i++) {
            // One Room for each array entry, in the array's order.
            list.add(fromJSONObject(array.optJSONObject(i)));
        }
        return list;
    }
}
