/*
 * Joins every connection to a room named by its user id, so room operations reach all of a user's
 * connections. Presence goes out only on a user's first connection and after its last one closes.
 * A "say" from a session not logged in, or without a friend, stranger, group or room receiver, is
 * acked as failed with 401 or 404; group and room targets expand to members through ImService, and
 * the message is recorded under "groups/id", "rooms/id" or the sender-target pair. The constructor
 * starts the server and sets itself as ImService's system delivery.
 */
package stubserver;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.listener.ConnectListener;
import com.corundumstudio.socketio.listener.DataListener;
import com.corundumstudio.socketio.listener.DisconnectListener;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the IM chat server (socket.io, Engine.IO 3). A client logs in by the "auth" query of its
 * connection (its own id, an account, a phone, an oauth id or a passenger) and gets "login" back. What it
 * says goes to the receiver ("message"), to its own other connections ("yourself") and into the chat
 * records of ImService; the sender gets the ack and, when someone received it, an "ack" event. Friends
 * (and strangers, with the _x events) hear when a user comes online and goes offline; system messages
 * posted over REST arrive as "sys".
 */
public class ChatServer implements ConnectListener, DisconnectListener, DataListener<String>, ImService.Delivery {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final SocketIOServer server;
    private final ImService im;
    private final Map<UUID, String> clients = new ConcurrentHashMap<UUID, String>();

    ChatServer(int port, ImService im) {
        this.im = im;
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        config.getSocketConfig().setReuseAddress(true);
        server = new SocketIOServer(config);
        server.addConnectListener(this);
        server.addDisconnectListener(this);
        server.addEventListener("say", String.class, this);
        server.start();
        im.systemDelivery = this;
    }

    // netty's graceful shutdown takes seconds: let it finish in the background
    void stop() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                server.stop();
            }
        }).start();
    }

    @Override
    public void onConnect(SocketIOClient client) {
        String id;
        try {
            id = login(new JSONObject(String.valueOf(client.getHandshakeData().getSingleUrlParam("auth"))));
        } catch (JSONException e) {
            id = null;
        }
        if (id == null) {
            client.sendEvent("login", map("success", false, "errorCode", 401, "errorMessage", "login refused"));
            client.disconnect();
            return;
        }
        boolean first = !clients.containsValue(id);
        clients.put(client.getSessionId(), id);
        client.joinRoom(id);
        client.sendEvent("login", map("success", true, "client", id));
        if (first) {
            presence(id, "online");
        }
    }

    // the client id that the auth logs in as, or null when it is refused
    private String login(JSONObject auth) throws JSONException {
        if (auth.optString("app").isEmpty() || auth.optString("sign").isEmpty()) {
            return null;
        }
        if (auth.has("username")) {
            return im.account("username", auth.getString("username"), auth.optString("password"));
        }
        if (auth.has("phone")) {
            return im.account("phone", auth.getString("phone"), auth.optString("password"));
        }
        if (auth.has("oauth")) {
            return auth.getJSONObject("oauth").optString("openid", null);
        }
        if (auth.has("passenger")) {
            JSONObject passenger = auth.getJSONObject("passenger");
            String id = passenger.optString("id", "p" + UUID.randomUUID());
            im.putPassenger(id, passenger);
            return id;
        }
        return auth.optString("client", null);
    }

    @Override
    public void onDisconnect(SocketIOClient client) {
        String id = clients.remove(client.getSessionId());
        if (id != null && !clients.containsValue(id)) {
            presence(id, "offline");
        }
    }

    private void presence(String id, String event) {
        for (String friend : im.friendIds(id)) {
            server.getRoomOperations(friend).sendEvent(event, id);
        }
        for (String stranger : im.strangerIds(id)) {
            server.getRoomOperations(stranger).sendEvent(event + "_x", id);
        }
    }

    @Override
    public void onData(SocketIOClient client, String data, AckRequest ack) throws Exception {
        String from = clients.get(client.getSessionId());
        JSONObject message = new JSONObject(data);
        JSONObject to = message.optJSONObject("to");
        String type = to == null ? "" : to.optString("type");
        String target = to == null ? "" : to.optString("id");
        boolean many = type.equals("group") || type.equals("room");
        List<String> recipients = many ? im.members(type + "s", target)
                : type.equals("friend") || type.equals("stranger") ? Collections.singletonList(target) : null;
        if (from == null || recipients == null) {
            ack.sendAckData(map("success", false, "errorCode", from == null ? 401 : 404,
                    "errorMessage", from == null ? "not logged in" : "no receiver " + target));
            return;
        }
        message.put("from", from).remove("id");
        message.put("ts", 0);
        String conversation = many ? type + "s/" + target : ImService.pair(from, target);
        Object sent = MAPPER.readValue(im.record(conversation, message).toString(), Map.class);
        boolean received = false;
        for (String recipient : recipients) {
            // The sender is skipped, and only online recipients count toward received.
            if (!recipient.equals(from) && clients.containsValue(recipient)) {
                server.getRoomOperations(recipient).sendEvent("message", sent);
                received = true;
            }
        }
        for (SocketIOClient own : server.getRoomOperations(from).getClients()) {
            if (!own.getSessionId().equals(client.getSessionId())) {
                own.sendEvent("yourself", sent);
            }
        }
        ack.sendAckData(map("success", true, "id", message.getString("id"), "ts", message.getLong("ts")));
        if (received) {
            client.sendEvent("ack", map("id", message.getString("id"), "ts", message.getLong("ts")));
        }
    }

    @Override
    public void deliver(List<String> recipients, JSONObject message) {
        try {
            Object sent = MAPPER.readValue(message.toString(), Map.class);
            for (String recipient : recipients == null ? Collections.<String>emptyList() : recipients) {
                server.getRoomOperations(recipient).sendEvent("sys", sent);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }
}
