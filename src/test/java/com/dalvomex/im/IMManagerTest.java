/*
 * Runs IMManager against a fresh StubServer per test, with DalvoMex initialized to the stub's REST
 * URL and manager callbacks posted to the main looper. Each asynchronous call gets a handler from
 * a Result, and Result.get idles the main looper until that callback arrives, so the steps that
 * end in done() run strictly one after another. Tests read state back in three ways: through
 * further manager calls, through the manager's personalService and groupService directly, or after
 * seeding chat history into the stub's ImService with record. Server-side failures are checked
 * through Result.error, by code or by message.
 */
package com.dalvomex.im;

import android.os.Handler;
import android.os.Looper;

import com.dalvomex.DalvoMex;
import com.dalvomex.im.entity.Friend;
import com.dalvomex.im.entity.Group;
import com.dalvomex.im.entity.Message;
import com.dalvomex.im.entity.MessageHistory;
import com.dalvomex.im.entity.Room;
import com.dalvomex.im.entity.Stranger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.ImService;
import stubserver.StubServer;

import static com.dalvomex.Waiter.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class IMManagerTest {
    private StubServer server;
    private IMManager manager;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        DalvoMex.initialize(RuntimeEnvironment.getApplication(), "app", "key", server.restUrl());
        // Callbacks go through a main-looper Handler because Result.finish asserts that it runs on
        // the main looper.
        manager = new IMManager(server.restUrl() + "/im", new Handler(Looper.getMainLooper()));
    }

    @After
    public void tearDown() {
        manager.shutdown();
        server.stop();
    }

    /**
     * T is inferred from the assignment target, so the same helper serves Result<Void>,
     * Result<Group>, Result<List<Friend>> and the rest.
     */
    private <T> Result<T> result() {
        return new Result<T>();
    }

    /**
     * get rethrows the ParrotException of a failed call, so a failing step fails the test instead
     * of being skipped.
     */
    private void done(Result<Void> result) throws Exception {
        result.get();
    }

    private static JSONObject message(String from, String content) throws Exception {
        return new JSONObject().put("from", from).put("content", content);
    }

    @Test
    public void userInfoIsWhatWasStored() throws Exception {
        Result<Void> updated = result();
        manager.updateUserInfo("u1", new JSONObject().put("name", "Ann").put("city", "Oslo"), updated.handler());
        done(updated);
        Result<com.dalvomex.im.entity.UserInfo> info = result();
        manager.getUserInfo("u1", info.handler());
        assertEquals("Ann", info.get().getName());
        assertEquals("Oslo", info.get().getInfo().getString("city"));
    }

    @Test
    public void addAndRemoveFriend() throws Exception {
        Result<Void> added = result();
        manager.addFriend("u1", "u2", added.handler());
        done(added);
        Result<List<Friend>> friends = result();
        // Friendship is visible from both sides: after addFriend("u1", "u2"), the friend list of
        // u2 contains u1. The removal below is then checked from u1's side.
        manager.getFriends("u2", friends.list());
        assertEquals("u1", friends.get().get(0).getId());

        Result<Void> removed = result();
        manager.removeFriend("u1", "u2", removed.handler());
        done(removed);
        Result<List<Friend>> none = result();
        manager.getFriends("u1", none.list());
        assertTrue(none.get().isEmpty());
        Result<com.dalvomex.im.entity.FriendInfo> info = result();
        manager.getFriendInfo("u1", "u2", info.handler());
        // Once the friendship is gone, getFriendInfo reports 404 through onError rather than
        // returning an empty value.
        assertEquals(404, info.error().getCode());
    }

    @Test
    public void groupLifecycle() throws Exception {
        Result<Group> created = result();
        // Membership trace: created with [u2], then u3 and u4 are added and u2 is removed, leaving
        // [u3, u4]. That is why the size is 2 even though u1 is the owner.
        manager.createGroup("u1", "hikers", Arrays.asList("u2"), created.handler());
        String id = created.get().getId();

        // The entity returned by createGroup is renamed locally and then passed whole to
        // updateGroup.
        Group group = created.get();
        group.setName("climbers");
        Result<Void> step = result();
        manager.updateGroup(group, step.handler());
        done(step);
        step = result();
        manager.addGroupMember(id, Arrays.asList("u3", "u4"), step.handler());
        done(step);
        step = result();
        manager.removeGroupMember(id, Collections.singletonList("u2"), step.handler());
        done(step);

        Result<Group> info = result();
        manager.getGroupInfo(id, info.handler());
        assertEquals("climbers", info.get().getName());
        assertEquals("u1", info.get().getOwner());
        assertEquals(2, info.get().getMembers().size());
        assertTrue(info.get().getMembers().containsAll(Arrays.asList("u3", "u4")));

        Result<List<Group>> ofUser = result();
        manager.getGroups("u3", ofUser.list());
        assertEquals(id, ofUser.get().get(0).getId());

        Map<String, String> where = new HashMap<String, String>();
        where.put("name", "climbers");
        Result<List<Group>> found = result();
        // A match on name "climbers", with "name" as the fourth argument, finds the renamed group.
        manager.searchGroups(where, "name", 0, 10, found.list());
        assertEquals(id, found.get().get(0).getId());

        step = result();
        manager.deleteGroup(id, step.handler());
        done(step);
        Result<List<Group>> gone = result();
        manager.searchGroups(where, null, 0, 10, gone.list());
        // After deletion, a search that matches nothing arrives as an error with this message, not
        // as an empty list.
        assertEquals("Group not found.", gone.error().getMessage());
    }

    @Test
    public void roomLifecycle() throws Exception {
        Result<Room> created = result();
        // Membership trace: [u1, u2] plus u3 minus u1 gives [u2, u3], so size 2.
        manager.createRoom("trip", Arrays.asList("u1", "u2"), created.handler());
        String id = created.get().getId();

        Room room = created.get();
        room.setName("holiday");
        Result<Void> step = result();
        manager.updateRoom(room, step.handler());
        done(step);
        step = result();
        manager.addRoomMember(id, Collections.singletonList("u3"), step.handler());
        done(step);
        step = result();
        manager.removeRoomMember(id, Collections.singletonList("u1"), step.handler());
        done(step);

        Result<Room> info = result();
        manager.getRoomInfo(id, info.handler());
        assertEquals("holiday", info.get().getName());
        assertTrue(info.get().getMembers().containsAll(Arrays.asList("u2", "u3")));
        assertEquals(2, info.get().getMembers().size());

        Result<List<Room>> ofUser = result();
        manager.getRooms("u3", ofUser.list());
        assertEquals(id, ofUser.get().get(0).getId());
        Result<List<Room>> found = result();
        // A null in the third position still returns the single room named "holiday".
        manager.searchRooms(Collections.singletonMap("name", "holiday"), null, 0, 10, found.list());
        assertEquals(1, found.get().size());

        step = result();
        manager.deleteRoom(id, step.handler());
        done(step);
        Result<Room> gone = result();
        manager.getRoomInfo(id, gone.handler());
        // Reading a deleted room yields 404 through onError.
        assertEquals(404, gone.error().getCode());
    }

    @Test
    public void settingsAreReadBackAndClearedOnLogout() throws Exception {
        Result<Void> step = result();
        manager.updateSettings("i1", new JSONObject().put("mute", true), step.handler());
        done(step);
        step = result();
        // The second update adds "sound" without dropping "mute", so successive updates merge into
        // the stored settings.
        manager.updateSettings("i1", new JSONObject().put("sound", "bell"), step.handler());
        done(step);
        Result<JSONObject> settings = result();
        manager.getSettings("i1", settings.handler());
        assertTrue(settings.get().getBoolean("mute"));
        assertEquals("bell", settings.get().getString("sound"));

        step = result();
        manager.logout("i1", step.handler());
        done(step);
        Result<JSONObject> cleared = result();
        manager.getSettings("i1", cleared.handler());
        // After logout, getSettings succeeds with an empty JSON object (length 0) rather than an
        // error.
        assertEquals(0, cleared.get().length());
    }

    @Test
    public void attributesProfileUnreadAndMessagesReachTheirOwner() throws Exception {
        Result<Group> group = result();
        manager.createGroup("u1", "g", Arrays.asList("u2"), group.handler());
        String g = group.get().getId();
        Result<Void> step = result();
        // The calls from here to markRead share one step handler and are not awaited one by one;
        // step's result is never read. The assertions below read stored state directly.
        manager.updateProfile("u1", new JSONObject().put("name", "Ann"), step.handler());
        manager.updateUserExtra("u1", new JSONObject().put("n", 1), step.handler());
        manager.updateSettings("u1", new JSONObject().put("m", 2), step.handler());
        manager.updateFriendExtra("u1", "u2", new JSONObject().put("unread", 3), step.handler());
        // markRead resets the "unread" value of 3 set just above to 0, as the check against
        // getFriendExtra shows.
        manager.markRead("u1", "u2", step.handler());
        Message message = new Message();
        message.setContent("hi");
        Result<Void> sent = result();
        // Only this send is awaited before the group tasks run.
        manager.sendMessage(g, message, sent.handler());
        done(sent);
        // Both tasks run synchronously on this thread through run(). Set writes {"a":1}, and
        // Update then adds {"b":2} without removing "a".
        new SetGroupAttributesTask(manager, g, new JSONObject().put("a", 1), step.handler()).run();
        new UpdateGroupAttributesTask(manager, g, new JSONObject().put("b", 2), step.handler()).run();

        // personalService and groupService return values directly, so no Result is needed for
        // these reads.
        assertEquals("Ann", manager.personalService.getUserInfo("u1").getName());
        JSONObject user = manager.personalService.getAttributes("u1");
        assertEquals(1, user.getInt("n"));
        assertEquals(2, user.getInt("m"));
        assertEquals(0, manager.personalService.getFriendExtra("u1", "u2").getInt("unread"));
        JSONObject attributes = manager.groupService.getAttributes(g);
        assertEquals(1, attributes.getInt("a"));
        assertEquals(2, attributes.getInt("b"));
        // A message sent to group g appears in the recent messages that member u2 reads.
        assertEquals("hi", manager.groupService.getRecentGroupMessages(g, 0, 10, "u2").get(0).getContent());
    }

    @Test
    public void recentGroupMessagesAndHidingThem() throws Exception {
        Result<Group> group = result();
        manager.createGroup("u2", "g", Arrays.asList("u1", "u3"), group.handler());
        String g1 = group.get().getId();
        // The stub's IM store; record seeds a message under a conversation key. For groups that
        // key is "groups/" plus the id.
        ImService im = server.sdk.im;
        im.record("groups/" + g1, message("u2", "one").put("ts", 1000));
        im.record("groups/" + g1, message("u2", "two").put("ts", 2000));
        im.record("groups/" + g1, message("u3", "three").put("ts", 3000));

        Result<List<MessageHistory>> recent = result();
        // Three messages are stored, but with 3000 and 5 as arguments for u1 only two come back,
        // and the second of them is "two".
        manager.getRecentGroupMessages(g1, 3000, 5, "u1", recent.list());
        assertEquals(2, recent.get().size());
        assertEquals("two", recent.get().get(1).getContent());

        Result<Void> hidden = result();
        // Hiding at 2000 for u1 removes "one" (1000) and "two" (2000) from u1's view, leaving only
        // u3's "three" (3000). u2 still sees all three, so hiding applies per user.
        manager.hideGroupMessage("u1", g1, 2000, hidden.handler());
        done(hidden);
        Result<List<MessageHistory>> left = result();
        manager.getRecentGroupMessages(g1, 0, 5, "u1", left.list());
        assertEquals(1, left.get().size());
        assertEquals("u3", left.get().get(0).getFrom());
        Result<List<MessageHistory>> others = result();
        manager.getRecentGroupMessages(g1, 0, 5, "u2", others.list());
        assertEquals(3, others.get().size());
    }

    @Test
    public void friendAndStrangerChatRecords() throws Exception {
        ImService im = server.sdk.im;
        Result<Void> step = result();
        manager.addFriend("u1", "u2", step.handler());
        done(step);
        // Messages are recorded under both key orders, pair("u1", "u2") and pair("u2", "u1"). Both
        // belong to the same friend conversation: hiding at 2000 later removes "hi" (1000) and
        // "hello" (2000) alike.
        im.record(ImService.pair("u1", "u2"), message("u1", "hi").put("ts", 1000));
        im.record(ImService.pair("u2", "u1"), message("u2", "hello").put("ts", 2000));
        im.record(ImService.pair("u1", "u9"), message("u9", "who?").put("ts", 1500));

        Result<List<MessageHistory>> records = result();
        // With 1 as the last argument, the single entry returned is "hello", the ts-2000 message.
        manager.getFriendMessages("u1", "u2", 0, 1, records.list());
        assertEquals("hello", records.get().get(0).getContent());
        step = result();
        manager.hideFriendChatRecord("u1", "u2", 2000, step.handler());
        done(step);
        Result<List<MessageHistory>> none = result();
        manager.getFriendMessages("u1", "u2", 0, 10, none.list());
        assertTrue(none.get().isEmpty());

        Result<List<Stranger>> strangers = result();
        // u9 is not a friend but has a record with u1, so u9 is listed as u1's only stranger.
        // Friend u2 is not listed.
        manager.getStrangers("u1", strangers.list());
        assertEquals(1, strangers.get().size());
        assertEquals("u9", strangers.get().get(0).getId());
        Result<List<MessageHistory>> strangerRecords = result();
        manager.getStrangerMessages("u1", "u9", 0, 10, strangerRecords.list());
        assertEquals("who?", strangerRecords.get().get(0).getContent());
        step = result();
        manager.hideStrangerChatRecord("u1", "u9", 1500, step.handler());
        done(step);
        Result<com.dalvomex.im.entity.StrangerInfo> info = result();
        manager.getStrangerInfo("u1", "u9", info.handler());
        // The stranger info keeps the hide mark passed to hideStrangerChatRecord (1500).
        assertEquals(1500, info.get().getHide());
    }

    @Test
    public void uploadedFileIsServedAtItsUrl() throws Exception {
        File file = File.createTempFile("voice", ".amr");
        Files.write(file.toPath(), "amr bytes".getBytes("UTF-8"));
        Result<String> url = result();
        // The second argument sets the name the upload is stored under, and the returned URL ends
        // with it.
        manager.uploadNamedFile(file, "note.amr", url.handler());
        assertTrue(url.get().endsWith("/note.amr"));
        InputStream in = new URL(url.get()).openStream();
        byte[] bytes = new byte[64];
        // A single read into the 64-byte buffer is expected to return the whole 9-byte body.
        int len = in.read(bytes);
        in.close();
        assertEquals("amr bytes", new String(bytes, 0, len, "UTF-8"));
    }

    @Test
    public void removedContactsAreNoLongerFriends() throws Exception {
        Result<Void> step = result();
        manager.addFriend("u1", "u2", step.handler());
        done(step);
        step = result();
        // removeContacts drops the friendship created above, so u1's friend list comes back empty.
        manager.removeContacts("u1", Collections.singletonList("u2"), step.handler());
        done(step);
        Result<List<Friend>> friends = result();
        manager.getFriends("u1", friends.list());
        assertTrue(friends.get().isEmpty());
    }

    @Test
    public void guestAndRoomServicesDirectly() throws Exception {
        String base = server.restUrl() + "/im";
        // The service classes are used directly here. They are synchronous and report failures by
        // throwing ParrotException.
        IMGuestService guests = new IMGuestService(base);
        // Created with null as the first argument, the call returns the new guest's id, and the
        // name passed in is read back through getInfo.
        String guest = guests.createGuest(null, new JSONObject().put("name", "visitor"));
        assertEquals("visitor", guests.getInfo(guest).getString("name"));
        server.sdk.im.record(ImService.pair(guest, "u1"), message(guest, "help").put("ts", 10));
        // The history was recorded under pair(guest, "u1"), yet it is read with "u1" first and the
        // guest second.
        assertEquals("help", guests.getRecentMessages("u1", guest, 0, 10).get(0).getContent());

        IMRoomService rooms = new IMRoomService(base);
        Room room = rooms.createRoom("desk", Arrays.asList("u1"));
        Message notice = new Message();
        notice.setContent("opened");
        rooms.sendRoomSystemMessage(room.getId(), notice);
        rooms.setRoomMemberAttr(room.getId(), "u1", new JSONObject().put("pinned", true));
        assertTrue(rooms.getRoomMemberAttr(room.getId(), "u1").getBoolean("pinned"));
        rooms.delRoomMemberAttr(room.getId(), "u1");
        // After delRoomMemberAttr, the member attributes no longer carry "pinned", so opt returns
        // null.
        assertNull(rooms.getRoomMemberAttr(room.getId(), "u1").opt("pinned"));
        try {
            // An unknown guest raises ParrotException with code 404; the return ends the test, so
            // reaching the final throw means nothing was raised.
            guests.getInfo("nobody");
        } catch (ParrotException e) {
            assertEquals(404, e.getCode());
            return;
        }
        throw new AssertionError("no error for an unknown guest");
    }
}
