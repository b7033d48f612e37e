package com.dalvomex.im.entity;

import org.json.JSONObject;

/**
 * The receipt of a message: its id and when the server took it.
 */
public class Ack {
    private String id;
    private long ts;

    public String getId() {
        return id;
    }

    public long getTs() {
        return ts;
    }

    public static Ack fromJSONObject(JSONObject json) {
        if (json == null) {
            return null;
        }
        Ack ack = new Ack();
        ack.id = json.optString("id", null);
        ack.ts = json.optLong("ts");
        return ack;
    }
}
