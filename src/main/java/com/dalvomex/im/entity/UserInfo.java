package com.dalvomex.im.entity;

import org.json.JSONObject;

/**
 * A user's profile: everything stored for it, with the ids of its friends.
 */
public class UserInfo extends User {
    private JSONObject info;

    public JSONObject getInfo() {
        return info;
    }

    @Override
    protected void read(JSONObject json) {
        super.read(json);
        info = json;
    }
}
