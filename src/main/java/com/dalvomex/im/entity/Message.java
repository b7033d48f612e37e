/*
 * Chat message entity converted to and from the JSON form given in the class comment, with the
 * receiver nested as an object holding id and type. read is protected so that subclasses reuse the
 * same parsing. fromJSONObject maps null JSON to null. The receiver type is TO_FRIEND on a new
 * message and also when the incoming "to" has no type.
 */
package com.dalvomex.im.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A chat message as it goes over the wire: {"id", "from", "to": {"id", "type"}, "content", "ts"}, where the
 * type of the receiver is one of the TO_* values.
 */
public class Message {
    /**
     * These four strings are what toJSONObject writes as the receiver's type and what read expects
     * back.
     */
    public static final String TO_FRIEND = "friend";
    public static final String TO_STRANGER = "stranger";
    public static final String TO_GROUP = "group";
    public static final String TO_ROOM = "room";

    private String id;
    private String from;
    private String to;
    /**
     * This default holds until setTo is called, so a new message addressed by nothing else counts
     * as to a friend.
     */
    private String toType = TO_FRIEND;
    private String content;
    private long ts;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    /**
     * Id and type are set together so that a receiver never changes without its type.
     */
    public void setTo(String to, String toType) {
        this.to = to;
        this.toType = toType;
    }

    public String getToType() {
        return toType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTs() {
        return ts;
    }

    public JSONObject toJSONObject() {
        try {
            // putOpt drops a null id, from, to or content, but ts is always written, as 0 when it
            // was never read.
            return new JSONObject().putOpt("id", id).putOpt("from", from)
                    .put("to", new JSONObject().putOpt("id", to).put("type", toType))
                    .putOpt("content", content).put("ts", ts);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    protected void read(JSONObject json) {
        id = json.optString("id", null);
        from = json.optString("from", null);
        JSONObject receiver = json.optJSONObject("to");
        // Without a "to" object, to and toType keep their current values: null and TO_FRIEND on a
        // fresh instance.
        if (receiver != null) {
            to = receiver.optString("id", null);
            toType = receiver.optString("type", TO_FRIEND);
        }
        content = json.optString("content", null);
        // optLong gives 0 when "ts" is missing or is not a number.
        ts = json.optLong("ts");
    }

    public static Message fromJSONObject(JSONObject json) {
        if (json == null) {
            return null;
        }
        Message message = new Message();
        message.read(json);
        return message;
    }
}
