/*
 * Drives the social manager end to end against a stub backend: before every test a new StubServer
 * starts and the SDK is initialized with its REST URL, and after every test that server is
 * stopped. The post, create and postAt helpers build a ShuoShuo and send it through
 * createOrUpdateShuoShuo, returning the new object id that later lookups, lists, downloads and
 * deletes use. Answers arrive through callbacks, and the tests read each value or error back from
 * a Result. Some tests bypass the manager and call PoetRestClient, SocialPassService or a raw
 * socket directly to check error reporting, short bodies and form encoding.
 */
package com.dalvomex.social;

import com.dalvomex.DalvoMex;
import com.dalvomex.im.IMPersonalService;
import com.dalvomex.im.Result;
import com.dalvomex.social.entity.Comment;
import com.dalvomex.social.entity.Constraint;
import com.dalvomex.social.entity.ShuoShuo;
import com.dalvomex.social.entity.UploadedFile;
import com.dalvomex.social.thirdparty.internal.PoetRequest;
import com.dalvomex.social.thirdparty.internal.PoetRestClient;
import com.dalvomex.social.thirdparty.internal.ProgressCallback;
import com.dalvomex.social.thirdparty.internal.Triple;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class ShuoShuoManagerTest {
    /**
     * Backend for one test; its restUrl feeds initialization, and its sdk.social handle seeds
     * comment, zan and SMS-code data without going through the manager.
     */
    private StubServer server;
    private ShuoShuoManager manager;

    @Before
    public void setUp() throws Exception {
        // The server starts first because initialize needs server.restUrl().
        server = StubServer.start(0);
        DalvoMex.initialize(RuntimeEnvironment.getApplication(), "app", "key", server.restUrl());
        manager = MLHermes.getShuoShuoManager();
    }

    @After
    public void tearDown() {
        // Stopping the server here matches the start in setUp, so no server outlives its test.
        server.stop();
    }

    /**
     * Callers pass null tags and no files for plain text posts. The returned string is the object
     * id that later calls look up.
     */
    private String post(String userId, String content, JSONObject tags, boolean friendCircle, UploadedFile... files)
            throws Exception {
        ShuoShuo shuoShuo = new ShuoShuo();
        shuoShuo.setUserId(userId);
        shuoShuo.setContent(content);
        shuoShuo.setTags(tags);
        shuoShuo.setFriendCircle(friendCircle);
        shuoShuo.setUploadedFiles(files);
        return create(shuoShuo);
    }

    /**
     * Turns the callback-style createOrUpdateShuoShuo into a plain return: the id the manager
     * hands to the handler is read back with get().
     */
    private String create(ShuoShuo shuoShuo) throws Exception {
        Result<String> id = new Result<String>();
        manager.createOrUpdateShuoShuo(shuoShuo, id.handler());
        return id.get();
    }

    /**
     * Sets only a user and a coordinate, with no content, so the nearby test can place posts at
     * chosen points; longitude comes before latitude.
     */
    private String postAt(String userId, double longitude, double latitude) throws Exception {
        ShuoShuo shuoShuo = new ShuoShuo();
        shuoShuo.setUserId(userId);
        shuoShuo.setLocation(longitude, latitude);
        return create(shuoShuo);
    }

    @Test
    public void postWithPhotosThenGetIt() throws Exception {
        // The two attachments cover both UploadedFile forms, one read from a path on disk and one
        // built from a name plus bytes, and getPhotos later counts both.
        File photo = File.createTempFile("beach", ".jpg");
        Files.write(photo.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2});
        String id = post("u1", "at the beach 🌊", new JSONObject().put("city", "Nice"), false,
                new UploadedFile(photo.getPath()), new UploadedFile("sea.png", new byte[] {(byte) 0x89, 'P', 'N', 'G'}));

        Result<ShuoShuo> got = new Result<ShuoShuo>();
        manager.getShuoShuo(id, got.handler());
        // Content holding an emoji must come back unchanged, and the tags object must keep its
        // city key.
        assertEquals("at the beach 🌊", got.get().getContent());
        assertEquals("Nice", got.get().getTags().getString("city"));
        assertEquals(2, got.get().getPhotos().size());
    }

    @Test
    public void userListFollowsTheConstraint() throws Exception {
        post("u1", "first", null, false);
        post("u2", "other", null, false);
        post("u1", "second", null, false);

        Result<List<ShuoShuo>> list = new Result<List<ShuoShuo>>();
        // With time sorting and true, u1's posts come back in posting order, first before second,
        // and u2's post is excluded by user id.
        manager.getShuoShuoList("u1", Constraint.defaultConstraint().setSort(Constraint.SORT_BY_TIME, true),
                false, false, list.list());
        assertEquals(2, list.get().size());
        assertEquals("first", list.get().get(0).getContent());
        Result<List<ShuoShuo>> newestFirst = new Result<List<ShuoShuo>>();
        // The overload without a constraint puts the newest post, second, at index 0.
        manager.getShuoShuoList("u1", false, false, newestFirst.list());
        assertEquals("second", newestFirst.get().get(0).getContent());
    }

    @Test
    public void photoListAndDownloadWithProgress() throws Exception {
        // 100,000 bytes with only the last one non-zero, so a truncated or zero-padded download
        // fails the array comparison.
        byte[] bytes = new byte[100000];
        bytes[99999] = 7;
        String id = post("u1", null, null, false, new UploadedFile("big.png", bytes));
        Result<List<String>> names = new Result<List<String>>();
        manager.getPhotoList("u1", id, names.list());
        // The photo is listed as 0.png, not by its upload name big.png, so the download must use
        // the listed name.
        assertEquals("0.png", names.get().get(0));

        File target = File.createTempFile("download", ".png");
        final List<Integer> progress = new ArrayList<Integer>();
        Result<Void> downloaded = new Result<Void>();
        // Returning true lets the download continue; the callback only records each percentage.
        manager.downloadPhoto("u1", id, names.get().get(0), target.getPath(), downloaded.handler(), new ProgressCallback() {
            @Override
            public boolean onProgress(int percentDone) {
                progress.add(percentDone);
                return true;
            }
        });
        downloaded.get();
        assertArrayEquals(bytes, Files.readAllBytes(target.toPath()));
        // The final progress report must be 100, which shows the callback saw completion.
        assertEquals(100, (int) progress.get(progress.size() - 1));
    }

    @Test
    public void deletedPostIsGone() throws Exception {
        String id = post("u1", "soon gone", null, false);
        Result<Void> deleted = new Result<Void>();
        manager.deleteShuoShuo("u1", id, deleted.handler());
        // Waiting on the delete result here keeps the lookup below from running before the delete
        // has finished.
        deleted.get();

        Result<ShuoShuo> got = new Result<ShuoShuo>();
        manager.getShuoShuo(id, got.handler());
        // The lookup of a deleted id fails with a HermsException carrying 404.
        HermsException error = (HermsException) got.error();
        assertEquals(404, error.getCode());
        Result<Void> again = new Result<Void>();
        // A second delete of the same id fails with the server's not-found message instead of
        // succeeding silently.
        manager.deleteShuoShuo("u1", id, again.handler());
        assertEquals("Object not found for delete or update.", again.error().getMessage());
    }

    @Test
    public void failedVoidRequestGivesTheServersError() throws Exception {
        try {
            // The stub knows no shuo with id none, so requestVoid must throw and carry the
            // server's message text; reaching fail() would mean the error was swallowed.
            new PoetRestClient().requestVoid(PoetRequest.newBuilder().url(server.restUrl() + "/maxsocial/shuo/objectId/none")
                    .headers(HeaderProvider.defaultHeaders()).build());
            fail();
        } catch (HermsException e) {
            assertEquals("no shuo none", e.getMessage());
        }
    }

    @Test(expected = HermsException.class)
    public void bodyCutShortIsAnError() throws Exception {
        // The bare socket answers with Content-Length 100 but sends one byte of body, then closes,
        // so the client must raise HermsException instead of parsing the fragment.
        try (ServerSocket socket = new ServerSocket(0)) {
            new Thread(() -> {
                try (Socket client = socket.accept()) {
                    // The request is read once, up to 8192 bytes, before the short reply is
                    // written.
                    client.getInputStream().read(new byte[8192]);
                    client.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n{".getBytes());
                } catch (Exception ignored) {
                }
            }).start();
            new PoetRestClient().requestJSONObject(PoetRequest.newBuilder().url("http://127.0.0.1:" + socket.getLocalPort()).build());
        }
    }

    @Test
    public void formValuesAreEncoded() {
        // Encoding turns & into %26, the space into + and é into its two UTF-8 bytes %C3%A9.
        assertEquals("q=a%26b+%C3%A9", PoetRequest.Body.from(Collections.singletonMap("q", "a&b é")).asString());
    }

    @Test
    public void nearbyPostsAreWithinTheDistance() throws Exception {
        // The near post is a few thousandths of a degree from the query point and the other is
        // several degrees away, so a distance of 1000 finds only the first.
        String near = postAt("u1", 116.397, 39.908);
        postAt("u2", 121.473, 31.230);
        Result<List<ShuoShuo>> found = new Result<List<ShuoShuo>>();
        manager.getNearbyShuoShuos(116.400, 39.910, 1000, null, found.list());
        assertEquals(1, found.get().size());
        assertEquals(near, found.get().get(0).getObjectId());

        Result<List<ShuoShuo>> none = new Result<List<ShuoShuo>>();
        // With nothing near 0,0 the call reports an error instead of an empty list.
        manager.getNearbyShuoShuos(0, 0, 1000, null, none.list());
        assertEquals("Object not found.", none.error().getMessage());
        Result<List<ShuoShuo>> invalid = new Result<List<ShuoShuo>>();
        // Longitude 200 lies outside -180 to 180, so the call fails with the invalid-location
        // message.
        manager.getNearbyShuoShuos(200, 0, 1000, null, invalid.list());
        assertEquals("Invalid location.", invalid.error().getMessage());
    }

    @Test
    public void latestPostsOfAllUsersWithTags() throws Exception {
        post("u1", "cats", new JSONObject().put("topic", "pets"), false);
        post("u2", "cars", new JSONObject().put("topic", "motors"), false);
        post("u3", "dogs", new JSONObject().put("topic", "pets"), false);
        Result<List<ShuoShuo>> latest = new Result<List<ShuoShuo>>();
        // Without a constraint, the posts of all three users come back.
        manager.getLatestShuoShuos(latest.list());
        assertEquals(3, latest.get().size());
        Result<List<ShuoShuo>> pets = new Result<List<ShuoShuo>>();
        // The tag filter keeps the two pets posts, and the newer one, dogs, comes first.
        manager.getLatestShuoShuos(Constraint.defaultConstraint().setTags(new JSONObject().put("topic", "pets")), pets.list());
        assertEquals("dogs", pets.get().get(0).getContent());
        assertEquals(2, pets.get().size());
    }

    @Test
    public void friendCircleWithCommentsAndLikes() throws Exception {
        // Makes u1 and u2 friends so that u2's friend-circle post is visible to u1, while u3's
        // circle post is not.
        new IMPersonalService(server.restUrl() + "/im").addFriend("u1", "u2");
        String friends = post("u2", "for friends", null, true);
        post("u2", "public", null, false);
        post("u3", "stranger's circle", null, true);
        server.sdk.social.comment(friends, "u1", "nice");
        server.sdk.social.zan(friends, "u3");

        Result<Triple<List<ShuoShuo>, List<Comment>, List<Comment>>> circle =
                new Result<Triple<List<ShuoShuo>, List<Comment>, List<Comment>>>();
        // The Triple holds the posts, then the comments, then the zans as Comment entries; only
        // u2's circle post shows, with one zan from u3 and the comment nice.
        manager.getFriendCircleShuoShuos("u1", circle.handler());
        assertEquals(1, circle.get().getFirst().size());
        assertEquals(1, circle.get().getFirst().get(0).getZanCount());
        assertEquals("nice", circle.get().getSecond().get(0).getContent());
        assertEquals("u3", circle.get().getThird().get(0).getUserId());
    }

    @Test
    public void socialPassAccounts() throws Exception {
        // Account flows against the stub: register returns a user whose objectId login must return
        // again.
        SocialPassService pass = new SocialPassService(server.restUrl());
        String id = pass.register("ann", "secret").getString("objectId");
        assertEquals(id, pass.login("ann", "secret").getString("objectId"));
        try {
            pass.login("ann", "wrong");
            throw new AssertionError("logged in with a wrong password");
        } catch (HermsException e) {
            // A wrong password must fail with code 210, and registering a taken name must fail
            // with 202.
            assertEquals(210, e.getCode());
        }
        try {
            pass.register("ann", "again");
            throw new AssertionError("registered a taken name");
        } catch (HermsException e) {
            assertEquals(202, e.getCode());
        }

        pass.getSmsCode("13800000000");
        // The code the stub issued for the number is read straight from the stub.
        String code = server.sdk.social.smsCode("13800000000");
        JSONObject user = pass.loginByMobile("13800000000", code);
        assertTrue(user.has("sessionToken"));
        try {
            // A second login with the same code must fail with 603, so each code works once.
            pass.loginByMobile("13800000000", code);
            throw new AssertionError("an SMS code served twice");
        } catch (HermsException e) {
            assertEquals(603, e.getCode());
        }
    }
}
