/*
 * Runs IMSocketService connections against the stub server's chat URL, with callbacks posted to
 * the main looper. Every socket is created through open(), which keeps it so tearDown can log each
 * one out before the server stops. Received collects every value and error a handler is given;
 * first() and error() idle the main looper until something arrives. IMPersonalService calls are
 * synchronous: they seed users, friendships, history and commands, and check stored history.
 */
package com.dalvomex.im;

import android.os.Handler;
import android.os.Looper;

import com.dalvomex.DalvoMex;
import com.dalvomex.im.entity.Ack;
import com.dalvomex.im.entity.Message;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubserver.ImService;
import stubserver.StubServer;

import static com.dalvomex.Waiter.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class IMSocketServiceTest {
    private StubServer server;
    private IMPersonalService personal;
    /**
     * Holds every socket opened by a test so tearDown can call logout on each one.
     */
    private final List<IMSocketService> sockets = new ArrayList<IMSocketService>();

    /** Everything a handler was given, on the main thread. */
    static class Received<T> extends DataHandler<T> {
        /**
         * Unlike Result, this keeps every callback, so tests can count deliveries, for example
         * exactly one connect.
         */
        final List<T> values = new ArrayList<T>();
        final List<ParrotException> errors = new ArrayList<ParrotException>();

        @Override
        public void onSuccess(T t) {
            values.add(t);
        }

        @Override
        public void onError(ParrotException e) {
            errors.add(e);
        }

        T first() throws Exception {
            // Returns once either list has an entry. If an error is present, it is thrown even
            // when values also arrived.
            waitFor(() -> !values.isEmpty() || !errors.isEmpty());
            if (!errors.isEmpty()) {
                throw errors.get(0);
            }
            return values.get(0);
        }

        ParrotException error() throws Exception {
            // Only an error ends this wait. If the call succeeds instead, Waiter keeps polling
            // until its 20-second limit fails the test.
            waitFor(() -> !errors.isEmpty());
            return errors.get(0);
        }
    }

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        DalvoMex.initialize(RuntimeEnvironment.getApplication(), "app", "key", server.restUrl());
        personal = new IMPersonalService(server.restUrl() + "/im");
    }

    @After
    public void tearDown() {
        for (IMSocketService socket : sockets) {
            socket.logout();
        }
        server.stop();
    }

    private IMSocketService.Options options() {
        // Common options: the chat URL, app and signature. Each caller chains one auth mode onto
        // them.
        return IMSocketService.Options.newBuilder(server.chatUrl()).app("app").sign("signature");
    }

    private IMSocketService open(IMSocketService.Options options) {
        IMSocketService socket = new IMSocketService(new Handler(Looper.getMainLooper()), options);
        sockets.add(socket);
        return socket;
    }

    private IMSocketService login(String client) throws Exception {
        IMSocketService socket = open(options().client(client));
        Received<String> login = new Received<String>();
        socket.login(login);
        // A successful login hands the handler the client id it logged in as.
        assertEquals(client, login.first());
        return socket;
    }

    private static Message to(String receiver, String content) {
        Message message = new Message();
        message.setTo(receiver, Message.TO_FRIEND);
        message.setContent(content);
        return message;
    }

    @Test
    public void loginByEachAuthMode() throws Exception {
        // u7 gets a username, phone and password, so the account login and the phone login both
        // resolve to u7.
        personal.updateUserInfo("u7", new JSONObject().put("username", "ann").put("phone", "555").put("password", "pw"));
        List<IMSocketService.Options> modes = new ArrayList<IMSocketService.Options>();
        modes.add(options().client("u1"));
        modes.add(options().account("ann", "pw"));
        modes.add(options().phone("555", "pw"));
        modes.add(options().auth(new JSONObject().put("openid", "wx9")));
        modes.add(options().client("p1").extras(new JSONObject().put("name", "visitor")));
        // Expected ids by index: client "u1" stays u1; account and phone both resolve to u7; the
        // auth JSON gives its openid "wx9"; client "p1" with extras gives p1 and stores the extras
        // as guest info, read back below.
        String[] expected = {"u1", "u7", "u7", "wx9", "p1"};
        for (int i = 0; i < expected.length; i++) {
            Received<String> login = new Received<String>();
            open(modes.get(i)).login(login);
            assertEquals(expected[i], login.first());
        }
        assertEquals("visitor", new IMGuestService(server.restUrl() + "/im").getInfo("p1").getString("name"));
    }

    @Test
    public void passwordWithQueryCharactersLogsIn() throws Exception {
        // The password holds '&' and '+', which have special meaning in URL query strings.
        personal.updateUserInfo("u8", new JSONObject().put("username", "bo").put("password", "a&b+c"));
        Received<String> login = new Received<String>();
        open(options().account("bo", "a&b+c")).login(login);
        assertEquals("u8", login.first());
    }

    @Test
    public void refusedLoginReachesTheHandler() throws Exception {
        personal.updateUserInfo("u7", new JSONObject().put("username", "ann").put("password", "pw"));
        Received<String> login = new Received<String>();
        open(options().account("ann", "wrong")).login(login);
        // A wrong password is delivered to onError with code 401.
        assertEquals(401, login.error().getCode());
    }

    @Test
    public void connectAndDisconnectCallbacks() throws Exception {
        IMSocketService socket = open(options().client("u1"));
        Received<Void> connected = new Received<Void>();
        Received<Void> disconnected = new Received<Void>();
        // onConnect returns the socket, so handler registrations can be chained.
        socket.onConnect(connected).onDisConnect(disconnected);
        socket.login(new Received<String>());
        // Exactly one connect is expected, and logout must then produce exactly one disconnect.
        waitFor(() -> connected.values.size() == 1);
        socket.logout();
        waitFor(() -> disconnected.values.size() == 1);
    }

    @Test
    public void messageReachesReceiverAndSendersOtherConnection() throws Exception {
        IMSocketService sender = login("u1");
        // u1 has two live connections. The one that did not send gets the message through
        // onSelfMessage.
        IMSocketService senderElsewhere = login("u1");
        IMSocketService receiver = login("u2");
        Received<Message> messages = new Received<Message>();
        Received<Message> own = new Received<Message>();
        Received<Ack> receipts = new Received<Ack>();
        receiver.onMessage(messages);
        senderElsewhere.onSelfMessage(own);
        sender.onAck(receipts);

        Received<Void> said = new Received<Void>();
        sender.say(to("u2", "hello"), said);
        // The say handler's success is awaited first. The receiver's copy then carries sender u1,
        // and the sender's ack carries the same message id.
        waitFor(() -> said.values.size() == 1);
        Message got = messages.first();
        assertEquals("hello", got.getContent());
        assertEquals("u1", got.getFrom());
        assertEquals("hello", own.first().getContent());
        assertEquals(got.getId(), receipts.first().getId());
        // u1 and u2 are not friends here, so the message is stored as stranger history for u2.
        assertEquals("hello", personal.getStrangerMessages("u2", "u1", 0, 10).get(0).getContent());
    }

    @Test
    public void systemMessagesArrive() throws Exception {
        IMSocketService socket = login("u2");
        Received<Message> system = new Received<Message>();
        socket.onSystemMessage(system);
        // A command sent through the personal service reaches the socket as a system message.
        personal.sendCommand("u2", new JSONObject().put("content", "maintenance at noon"));
        assertEquals("maintenance at noon", system.first().getContent());
    }

    @Test
    public void friendsAndStrangersHearPresence() throws Exception {
        personal.addFriend("u1", "u2");
        // u2 is a friend, and u3 becomes a stranger through a message recorded under pair("u1",
        // "u3").
        server.sdk.im.record(ImService.pair("u1", "u3"), new JSONObject().put("from", "u3").put("content", "hi"));
        IMSocketService watcher = login("u1");
        Received<String> online = new Received<String>();
        Received<String> offline = new Received<String>();
        Received<String> strangerOnline = new Received<String>();
        // The handlers are registered before u2 and u3 log in, so their presence events are not
        // missed.
        watcher.onFriendOnline(online).onFriendOffline(offline).onStrangerOnline(strangerOnline);

        IMSocketService friend = login("u2");
        assertEquals("u2", online.first());
        // Logging out the friend's connection triggers the offline event for the watcher.
        friend.logout();
        assertEquals("u2", offline.first());
        login("u3");
        assertEquals("u3", strangerOnline.first());
    }

    @Test
    public void offRemovesHandlers() throws Exception {
        IMSocketService sender = login("u1");
        IMSocketService receiver = login("u2");
        Received<Message> kept = new Received<Message>();
        Received<Message> removed = new Received<Message>();
        receiver.onMessage(kept).onMessage(removed);
        // off with a handler removes only that handler; off with just the event, further down,
        // removes every remaining handler for it.
        receiver.off(IMSocketService.EVENT_MESSAGE, removed);
        sender.say(to("u2", "one"), new Received<Void>());
        kept.first();

        receiver.off(IMSocketService.EVENT_MESSAGE);
        Received<Message> system = new Received<Message>();
        receiver.onSystemMessage(system);
        sender.say(to("u2", "two"), new Received<Void>());
        // The command goes out after "two". Once it arrives, kept still holding one value shows
        // that "two" reached no handler; the test relies on this ordering.
        personal.sendCommand("u2", new JSONObject().put("content", "after"));
        system.first();
        assertEquals(1, kept.values.size());
        assertTrue(removed.values.isEmpty());
    }
}
