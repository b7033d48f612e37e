/*
 * Base user entity with an id and a name. It has generic factories that create any subclass by
 * reflection and fill it through the overridable read method; subclasses such as FriendInfo and
 * UserInfo override read to take more fields.
 */
package com.dalvomex.im.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A user as the IM server lists it: its id and name. Friends, strangers and the infos read the same JSON.
 */
public class User {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Subclasses first call super.read and then take their own fields from the same object.
     */
    protected void read(JSONObject json) {
        // Absent keys give null rather than empty strings.
        id = json.optString("id", null);
        name = json.optString("name", null);
    }

    public static <T extends User> T fromJSONObject(JSONObject json, Class<T> type) {
        try {
            // newInstance needs an accessible no-argument constructor; both reflection failures
            // are rethrown as IllegalStateException.
            T user = type.newInstance();
            user.read(json);
            return user;
        } catch (InstantiationException e) {
            throw new IllegalStateException(e);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns one instance of the given type for each array entry, in the array's order.
     */
    public static <T extends User> List<T> fromJSONArray(JSONArray array, Class<T> type) {
        List<T> list = new ArrayList<T>();
        for (int i = 0; i < array.length(); i++) {
            list.add(fromJSONObject(array.optJSONObject(i), type));
        }
        return list;
    }
}
