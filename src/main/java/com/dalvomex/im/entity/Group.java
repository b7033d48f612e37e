/*
 * Group entity with an id, a name, an owner and member ids, converted to and from org.json
 * objects. fromJSONObject reads the members with Room.readMembers, so a missing "members" array
 * gives an empty list. toJSONObject writes the name, the owner and the members, but never the id.
 */
package com.dalvomex.im.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Group {
    private String id;
    private String name;
    private String owner;
    /**
     * Starts out empty so that a new group can be serialised before setMembers is called.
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

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public List<String> getMembers() {
        return members;
    }

    public void setMembers(List<String> members) {
        this.members = members;
    }

    public JSONObject toJSONObject() {
        try {
            // putOpt leaves out a null name or owner, while "members" is always written, even when
            // it is an empty array.
            return new JSONObject().putOpt("name", name).putOpt("owner", owner)
                    .put("members", new JSONArray(members));
        } catch (JSONException e) {
            // JSONException is checked in org.json; it is wrapped in an unchecked exception so
            // callers need no try block.
            throw new IllegalArgumentException(e);
        }
    }

    public static Group fromJSONObject(JSONObject json) {
        Group group = new Group();
        // The null defaults make absent fields come back as null rather than as empty strings.
        group.id = json.optString("id", null);
        group.name = json.optString("name", null);
        group.owner = json.optString("owner", null);
        group.members = Room.readMembers(json);
        return group;
    }

    public static List<Group> fromJSONArray(JSONArray array) {
        List<Group> list = new ArrayList<Group>();
        for (int i = 0; i < array.length(); i++) {
            // Keeps the array's order, giving one Group for each entry.
            list.add(fromJSONObject(array.optJSONObject(i)));
        }
        return list;
    }
}
