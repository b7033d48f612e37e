package com.dalvomex.im.entity;

import org.json.JSONObject;

/**
 * The settings of a private chat: the other one's id and the time up to which the records are hidden.
 */
public class FriendInfo extends User {
    private long hide;

    public long getHide() {
        return hide;
    }

    @Override
    protected void read(JSONObject json) {
        super.read(json);
        hide = json.optLong("hide");
    }
}
