package com.dalvomex.im.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * A message of a chat record, as the server keeps it.
 */
public class MessageHistory extends Message {

    public static List<MessageHistory> fromJSONArray(JSONArray array) {
        List<MessageHistory> list = new ArrayList<MessageHistory>();
        for (int i = 0; i < array.length(); i++) {
            MessageHistory history = new MessageHistory();
            history.read(array.optJSONObject(i));
            list.add(history);
        }
        return list;
    }
}
