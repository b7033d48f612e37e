/*
 * Keeps one Socket.IO chat connection. The constructor turns Options into socket options and a
 * URL-encoded "auth" query chosen from whichever credential is set, and login starts the
 * connection. The on* methods attach listener objects to socket events and record them in
 * handlerMap by event and callback, so off can detach them later. The dispatch* helpers parse raw
 * payloads and post results to callers through callbackHandler, and say emits outgoing messages
 * with an acknowledgement listener; logout clears the records and disconnects.
 */
package com.dalvomex.im;

import android.net.Uri;
import android.os.Handler;

import com.dalvomex.im.entity.Ack;
import com.dalvomex.im.entity.Message;
import com.dalvomex.utils.JSONBuilder;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IMSocketService {
    public static final String TAG = "[Parrot:IMSocketService]";

    /**
     * Used only when the Options carry no serverUrl of their own.
     */
    public static final String CHAT_SERVER_URL = "https://chat.socket.io";

    public static final String EVENT_ONLINE = "online";
    public static final String EVENT_OFFLINE = "offline";
    public static final String EVENT_STRANGER_ONLINE = "online_x";
    public static final String EVENT_STRANGER_OFFLINE = "offline_x";

    public static final String EVENT_LOGIN = "login";
    public static final String EVENT_SAY = "say";
    public static final String EVENT_ACK = "ack";
    public static final String EVENT_MESSAGE = "message";

    public static final String EVENT_SYSTEM_MESSAGE = "sys";
    public static final String EVENT_SELF_MESSAGE = "yourself";

    private String serverUrl = CHAT_SERVER_URL;
    private Options options;
    private Socket socket;
    /**
     * Handler onto which every dispatch* helper posts results; it is package-visible.
     */
    Handler callbackHandler;

    /**
     * Maps each event name to a map from callback to the listener created for it. Only one
     * listener is kept per callback and event, so registering the same callback twice for an event
     * overwrites the stored listener.
     */
    private Map<String, Map<DataHandler, Emitter.Listener> > handlerMap;
    {
        handlerMap = new HashMap<String, Map<DataHandler, Emitter.Listener> >();
    }

    /**
     * Builds the socket but does not connect it; the connection starts in login.
     */
    public IMSocketService(Handler callbackHandler, Options options) {
        this.callbackHandler = callbackHandler;
        this.options = options;
        if (null != options.serverUrl) {
            serverUrl = options.serverUrl;
        }

        IO.Options newOpts = new IO.Options();
        newOpts.reconnection = options.reconnect;
        // forceNew gives this service its own connection rather than one shared with other sockets
        // to the same server.
        newOpts.forceNew = true;
        // 15000 ms connection timeout, and the transport is limited to websocket, so there is no
        // polling fallback.
        newOpts.timeout = 15000;
        newOpts.transports = new String[] {"websocket"};
        // A count of 0 leaves the library's default attempt count; the Options default is 4.
        if (0 != options.reconnectAttempts) {
            newOpts.reconnectionAttempts = options.reconnectAttempts;
        }

        // Exactly one auth scheme is used, picked in this order: account, phone, OAuth JSON,
        // extras, and otherwise the default app/sign/client payload. For example, if both account
        // and phone are set, phone is ignored.
        if (null != options.account) {
            applyAccountAuth(newOpts);
        } else if (null != options.phone) {
            applyPhoneAuth(newOpts);
        } else if (null != options.auth) {
            applyOAuth(newOpts);
        } else if (null != options.extras) {
            applyExtrasAuth(newOpts);
        } else {
            applyDefaultAuth(newOpts);
        }

        try {
            socket = IO.socket(serverUrl, newOpts);
        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The install field is left out when installId is null, and notifyAll is always true. The
     * whole JSON string is URI-encoded into a single auth query parameter.
     */
    private void applyDefaultAuth(IO.Options opts) {
        JSONBuilder builder = new JSONBuilder()
                .putAlways("app", options.app)
                .putAlways("sign", options.sign)
                .putAlways("client", options.client)
                .putIfNotNull("install", options.installId)
                .putAlways("notifyAll", true);
        opts.query = "auth=" + Uri.encode(builder.buildString());
    }

    /**
     * Sends app and sign along with the account credentials under the keys username and password.
     */
    private void applyAccountAuth(IO.Options opts) {
        JSONBuilder builder = new JSONBuilder()
                .putAlways("app", options.app)
                .putAlways("sign", options.sign)
                .putAlways("username", options.account)
                .putAlways("password", options.password);
        opts.query = "auth=" + Uri.encode(builder.buildString());
    }

    private void applyPhoneAuth(IO.Options opts) {
        JSONBuilder builder = new JSONBuilder()
                .putAlways("app", options.app)
                .putAlways("sign", options.sign)
                .putAlways("phone", options.phone)
                .putAlways("password", options.phonePassword);
        opts.query = "auth=" + Uri.encode(builder.buildString());
    }

    private void applyOAuth(IO.Options opts) {
        JSONBuilder builder = new JSONBuilder()
                .putAlways("app", options.app)
                .putAlways("sign", options.sign)
                .putAlways("oauth", options.auth);
        opts.query = "auth=" + Uri.encode(builder.buildString());
    }

    private void applyExtrasAuth(IO.Options opts) {
        JSONObject extras;
        try {
            // Copies extras by reparsing their text, so adding "id" below leaves the caller's
            // object unchanged; a parse failure falls back to an empty object.
            extras = new JSONObject(options.extras.toString());
        } catch (JSONException e) {
            extras = new JSONObject();
        }
        if (null != options.client) {
            try {
                // The client id goes in as "id" inside the passenger object and replaces any "id"
                // already in extras.
                extras.put("id", options.client);
            } catch (JSONException e) {

            }
        }

        JSONBuilder builder = new JSONBuilder()
                .putAlways("app", options.app)
                .putAlways("sign", options.sign)
                .putAlways("passenger", extras);
        opts.query = "auth=" + Uri.encode(builder.buildString());
    }

    /**
     * Adds to the event's inner map, creating that map the first time the event is seen.
     */
    private void registerListener(String event, Emitter.Listener listener, DataHandler callback) {
        if (handlerMap.containsKey(event)) {
            handlerMap.get(event).put(callback, listener);
        } else {
            Map<DataHandler, Emitter.Listener> elem = new HashMap<DataHandler, Emitter.Listener>();
            elem.put(callback, listener);
            handlerMap.put(event, elem);
        }
    }

    //--------------------------------Lifecycle--------------------------------


    public IMSocketService off(String event) {
        // Does nothing unless an on* method registered this event. Otherwise it empties the
        // event's callback map and calls socket.off(event), which removes every listener on that
        // event, including those login attached without recording them.
        if (handlerMap.containsKey(event)) {
            Map<DataHandler, Emitter.Listener> elem = handlerMap.get(event);
            elem.clear();
            socket.off(event);
        }
        return this;
    }

    /**
     * Removes only the listener recorded for this callback. Listeners attached by login or say are
     * never recorded, so they cannot be removed this way.
     */
    public IMSocketService off(String event, DataHandler callback) {
        if (handlerMap.containsKey(event)) {
            Map<DataHandler, Emitter.Listener> elem = handlerMap.get(event);
            if (elem.containsKey(callback)) {
                Emitter.Listener removed = elem.remove(callback);
                socket.off(event, removed);
            }
        }
        return this;
    }

    /**
     * If the socket is already connected, callback.onSuccess runs at once on the calling thread
     * with the configured client id, instead of being posted through callbackHandler.
     */
    public IMSocketService login(DataHandler<String> callback) {

        if (socket.connected()) {
            callback.onSuccess(options.client);
        } else {
            LoginListener onLogin = new LoginListener(this, callback);
            LoginErrorListener onConnectError = new LoginErrorListener(this, callback);
            LoginTimeoutListener onTimeout = new LoginTimeoutListener(this, callback);

            // These listeners are attached to the socket but not recorded in handlerMap.
            socket.on(EVENT_LOGIN, onLogin)
                    .on("connect", new ConnectListener(this))
                    .on("connect_error", onConnectError)
                    .on("connect_timeout", onTimeout);
            // connect is called only after the listeners are attached, so the first login or error
            // event is not missed.
            socket.connect();
        }

        return this;
    }

    /**
     * Records the same callback under both "connect" and "connect_error", so off can remove either
     * one.
     */
    public IMSocketService onConnect(DataHandler<Void> callback) {
        ConnectHandlerListener onConnect = new ConnectHandlerListener(this, callback);
        ConnectErrorListener onConnectError = new ConnectErrorListener(this, callback);

        socket.on("connect", onConnect)
                .on("connect_error", onConnectError);

        registerListener("connect", onConnect, callback);
        registerListener("connect_error", onConnectError, callback);
        return this;
    }

    public IMSocketService onDisConnect(DataHandler<Void> callback) {
        DisconnectListener onDisconnect = new DisconnectListener(this, callback);
        socket.on("disconnect", onDisconnect);

        registerListener("disconnect", onDisconnect, callback);

        return this;
    }

    /**
     * handlerMap is cleared before disconnecting, so any later off call finds nothing to remove.
     */
    public void logout() {
        handlerMap.clear();
        if (null != socket) {
            socket.disconnect();
        }
    }


    //--------------------------------Message Handling--------------------------------


    public IMSocketService say(Message message, DataHandler<Void> callback) {
        SayAckListener ackListener = new SayAckListener(this, callback);

        // The message goes out as a JSON string rather than an object, and ackListener receives
        // the server's acknowledgement for this emit only.
        socket.emit(EVENT_SAY, message.toJSONObject().toString(), ackListener);
        return this;
    }

    /**
     * Each call adds another listener, so several callbacks can receive the same message;
     * off(EVENT_MESSAGE, callback) removes one of them.
     */
    public IMSocketService onMessage(DataHandler<Message> callback) {
        MessageListener onMsg = new MessageListener(this, callback);
        socket.on(EVENT_MESSAGE, onMsg);

        registerListener(EVENT_MESSAGE, onMsg, callback);
        return this;

    }

    public IMSocketService onSelfMessage(DataHandler<Message> callback) {
        SelfMessageListener listener = new SelfMessageListener(this, callback);
        socket.on(EVENT_SELF_MESSAGE, listener);

        registerListener(EVENT_SELF_MESSAGE, listener, callback);
        return this;
    }

    /**
     * Casts the payload to JSONObject, so a payload that is not an object throws
     * ClassCastException. A payload that Message.fromJSONObject turns into null is dropped without
     * calling the callback.
     */
    final void dispatchMessage(Object msg, DataHandler<Message> callback) {
        Message message = Message.fromJSONObject((JSONObject) msg);
        if (null != message) {
            callback.postResponse(callbackHandler, message, null);
        }
    }

    public IMSocketService onSystemMessage(DataHandler<Message> callback) {
        SystemMessageListener listener = new SystemMessageListener(this, callback);
        socket.on(EVENT_SYSTEM_MESSAGE, listener);

        registerListener(EVENT_SYSTEM_MESSAGE, listener, callback);
        return this;
    }

    //--------------------------------Online && Offline Notification--------------------------------


    public IMSocketService onFriendOnline(DataHandler<String> callback) {
        FriendOnlineListener listener = new FriendOnlineListener(this, callback);
        socket.on(EVENT_ONLINE, listener);

        registerListener(EVENT_ONLINE, listener, callback);
        return this;
    }

    /**
     * Posts the id as the result with no error and no parsing step.
     */
    final void dispatchString(String id, DataHandler<String> callback) {
        callback.postResponse(callbackHandler, id, null);
    }

    public IMSocketService onFriendOffline(DataHandler<String> callback) {
        FriendOfflineListener listener = new FriendOfflineListener(this, callback);
        socket.on(EVENT_OFFLINE, listener);

        registerListener(EVENT_OFFLINE, listener, callback);
        return this;
    }

    public IMSocketService onStrangerOnline(DataHandler<String> callback) {
        StrangerOnlineListener listener = new StrangerOnlineListener(this, callback);
        socket.on(EVENT_STRANGER_ONLINE, listener);

        registerListener(EVENT_STRANGER_ONLINE, listener, callback);
        return this;
    }

    public IMSocketService onStrangerOffline(DataHandler<String> callback) {
        StrangerOfflineListener listener = new StrangerOfflineListener(this, callback);
        socket.on(EVENT_STRANGER_OFFLINE, listener);

        registerListener(EVENT_STRANGER_OFFLINE, listener, callback);
        return this;
    }


    //--------------------------------Message Receipt--------------------------------


    public IMSocketService onAck(DataHandler<Ack> callback) {
        AckListener listener = new AckListener(this, callback);
        socket.on(EVENT_ACK, listener);

        registerListener(EVENT_ACK, listener, callback);
        return this;
    }

    /**
     * Follows the same pattern as dispatchMessage: receipts that parse to null are dropped, and
     * the rest are posted through callbackHandler.
     */
    final void dispatchAck(Object msg, DataHandler<Ack> callback) {
        Ack ack = Ack.fromJSONObject((JSONObject) msg);
        if (null != ack) {
            callback.postResponse(callbackHandler, ack, null);
        }
    }

    /**
     * Builder-style settings, obtained only through newBuilder because the constructor is private.
     * Each setter returns this for chaining, and the enclosing service reads the fields directly.
     */
    public static class Options {
        private String serverUrl;
        private String app;
        private String appKey;
        private String sign;
        private String client;
        private String installId;
        private String account;
        private String password;
        private String phone;
        private String phonePassword;
        private JSONObject auth;
        private JSONObject extras;
        /**
         * Reconnection is on with 4 attempts unless changed; enableReconnection(int) replaces the
         * count, and 0 means the library default, as handled in the constructor.
         */
        private boolean reconnect = true;
        private int reconnectAttempts = 4;

        private Options(String serverUrl) {
            this.serverUrl = serverUrl;
        }

        public static Options newBuilder(String serverUrl) {
            return new Options(serverUrl);
        }

        public Options app(String app) {
            this.app = app;
            return this;
        }

        public Options key(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Options client(String client) {
            this.client = client;
            return this;
        }

        public Options enableReconnection() {
            this.reconnect = true;
            return this;
        }

        public Options enableReconnection(int attempts) {
            this.reconnect = true;
            this.reconnectAttempts = attempts;
            return this;
        }


        public Options sign(String sign) {
            this.sign = sign;
            return this;
        }

        public Options install(String installId) {
            this.installId = installId;
            return this;
        }

        /**
         * Account and phone credentials are each stored as a pair; if both are set, account takes
         * precedence when the socket is built.
         */
        public Options account(String account, String pwd) {
            this.account = account;
            this.password = pwd;
            return this;
        }

        public Options phone(String phone, String pwd) {
            this.phone = phone;
            this.phonePassword = pwd;
            return this;
        }

        /**
         * This object is sent as the "oauth" value of the auth payload.
         */
        public Options auth(JSONObject auth) {
            this.auth = auth;
            return this;
        }

        /**
         * extras are copied when the socket is built, and client, if set, is added to the copy as
         * "id".
         */
        public Options extras(JSONObject extras) {
            this.extras = extras;
            return this;
        }

        public String getApp() {
            return app;
        }

        public String getAppkey() {
            return appKey;
        }

        public String getClient() {
            return client;
        }

        public String getInstallId() {
            return installId;
        }

        public String getSign() {
            return sign;
        }
    }
}
