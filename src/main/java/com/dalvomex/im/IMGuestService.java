/*
 * Client for guest endpoints, which live under /passengers on baseUrl. Like the group service,
 * each call builds a PoetRequest with new headers from HeaderFactory and runs it through this
 * instance's RequestExecutor, throwing ParrotException on failure.
 */
package com.dalvomex.im;

import com.dalvomex.im.entity.MessageHistory;
import com.dalvomex.social.thirdparty.internal.PoetRequest;
import com.dalvomex.utils.JSONBuilder;

import java.util.List;

import org.json.JSONObject;

public class IMGuestService {
    private RequestExecutor client;
    private String baseUrl;

    public IMGuestService(String baseUrl) {
        this.baseUrl = baseUrl;
        client = new RequestExecutor();
    }

    public String createGuest(String id, JSONObject attributes) throws ParrotException {
        String url = String.format("%s/passengers", baseUrl);
        // The caller's attributes form the payload, with id added through putIfNotNull. The method
        // returns the id that executeForId reads from the response.
        JSONObject payloads = JSONBuilder.wrap(attributes)
                .putIfNotNull("id", id)
                .build();
        PoetRequest request = PoetRequest.newBuilder().url(url)
                .body(PoetRequest.Body.from(payloads))
                .post()
                .headers(HeaderFactory.create())
                .build();
        return client.executeForId(request);
    }

    public JSONObject getInfo(String guestId) throws ParrotException {
        String url = String.format("%s/passengers/%s", baseUrl, guestId);
        PoetRequest request = PoetRequest.newBuilder().url(url)
                .get()
                .headers(HeaderFactory.create())
                .build();
        return client.executeForObject(request);
    }

    /**
     * Path order is guest before user. For example, guest g1, user u1, ts 0 and count 30 give
     * /passengers/g1/chats/u1?limit=30, and ts 1500 inserts ts=1500& before limit.
     */
    public List<MessageHistory> getRecentMessages(String user, String guest, long ts, int count) throws ParrotException {
        // a zero timestamp leaves the ts parameter out
        String url = String.format("%s/passengers/%s/chats/%s?%slimit=%d",
                baseUrl, guest, user, ts == 0 ? "" : "ts=" + String.valueOf(ts) + "&", count);
        PoetRequest request = PoetRequest.newBuilder().url(url)
                .get()
                .headers(HeaderFactory.create())
                .build();
        List<MessageHistory> list = MessageHistory.fromJSONArray(client.executeForArray(request));
        // An empty history throws rather than returning an empty list, the same rule the group
        // service uses.
        if (list.isEmpty()) {
            throw new ParrotException("Messages not found.");
        }
        return list;
    }
}
