/*
 * Exercises the feed screens end to end against a local REST server started for each test, with a
 * signed-in account saved before any screen opens. Screens load asynchronously, so helpers wait
 * for list sizes or texts through `Waiter` and idle the main looper before reading views. A
 * recycler row is found by scrolling to it first, since only laid-out positions have a view
 * holder. Changes made through one screen (likes, favourites, comments) are checked again on a
 * freshly opened screen, which reads them back from the server.
 */
package com.ixdelin.mobile.module.feed;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.dalvomex.DalvoMex;
import com.dalvomex.Waiter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdelin.mobile.module.common.util.AccountManager;
import com.ixdelin.mobile.module.common.util.DimenUtils;
import com.ixdelin.mobile.module.feed.activities.CarePostActivity;
import com.ixdelin.mobile.module.feed.activities.CommentActivity;
import com.ixdelin.mobile.module.feed.activities.DetailPicScrollActivity;
import com.ixdelin.mobile.module.feed.activities.DetailVideoScrollActivity;
import com.ixdelin.mobile.module.feed.activities.UserHomeActivity;
import com.ixdelin.mobile.module.feed.adapters.CarePostAdapter;
import com.ixdelin.mobile.module.feed.models.Post;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;
import java.util.ArrayList;

import stubserver.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The feed against the backend stand-in, signed in as u1 (who follows a1 and a2): fp1 (a1, three
 * pictures, liked by u2, one comment), fp2 (a2, a video), fp3 (a1, one picture of unknown size).
 */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {
    /**
     * Started in setUp and stopped in tearDown, so each test sees the server's initial data.
     */
    private StubServer server;
    private Application app;

    /**
     * The server address is given to DalvoMex, and the saved login for u1 makes requests run
     * signed in.
     */
    @Before
    public void setUp() throws Exception {
        server = StubServer.start(StubServer.DEFAULT_REST_PORT);
        app = RuntimeEnvironment.getApplication();
        DalvoMex.initialize(app, "app", "key", server.restUrl());
        AccountManager.getInstance().saveLoginInfo(app, new JSONObject("{\"userId\":\"u1\",\"sessionToken\":\"token-u1\"}"));
    }

    /**
     * Stopping the server frees the fixed port for the next test.
     */
    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds the screen with one string extra and runs it to resumed; a null value still puts the
     * key into the intent.
     */
    private static <T extends Activity> T open(Class<T> type, String key, String value) {
        return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)
                .putExtra(key, value)).setup().get();
    }

    /**
     * Loading is asynchronous, so this waits until the adapter holds exactly `count` items; a
     * different final count never satisfies the wait.
     */
    private static RecyclerView posts(Activity screen, int count) throws Exception {
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler_view);
        Waiter.waitFor(() -> list.getAdapter().getItemCount() == count);
        return list;
    }

    /**
     * Scrolling and idling lays out the position; without it the view holder lookup can return
     * null for rows off screen.
     */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Each id but the last is looked up inside the view found by the previous one, so `text(row,
     * R.id.like_layout, R.id.text)` reads the text view inside that row's like layout.
     */
    private static String text(View parent, int... ids) {
        for (int i = 0; i < ids.length - 1; i++) {
            parent = parent.findViewById(ids[i]);
        }
        return ((TextView) parent.findViewById(ids[ids.length - 1])).getText().toString();
    }

    /**
     * Returns the resource id the icon's drawable was created from, so the selected and unselected
     * icons can be told apart.
     */
    private static int icon(View row, int layout) {
        return shadowOf(((ImageView) row.findViewById(layout).findViewById(R.id.image)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Sends a down and an up 50 ms apart at (5, 5), then advances the clock one second so tap
     * handling posted with a delay has run.
     */
    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void followedPostsShowPicturesWithTheirNumberAndVideoCovers() throws Exception {
        RecyclerView list = posts(open(CarePostActivity.class, "module", null), 3);
        // Worked heights: on a 1080 by 1920 screen, `most` is 1920 * 2 / 3 = 1280, and a 1280 by
        // 720 video gets 1080 * 720 / 1280 = 607.
        int width = DimenUtils.getScreenWidth(app);
        int most = DimenUtils.getScreenHeight(app) * 2 / 3;
        View pictures = row(list, 0);
        assertEquals("小林", text(pictures, R.id.user_name));
        assertEquals("周末的湖边", text(pictures, R.id.title));
        assertEquals("1/3", text(pictures, R.id.indicator));
        ((ViewPager) pictures.findViewById(R.id.view_pager)).setCurrentItem(2);
        assertEquals("3/3", text(pictures, R.id.indicator));
        assertEquals("a tall picture is cut at 2/3 of the screen", most,
                pictures.findViewById(R.id.view_pager).getLayoutParams().height);
        assertEquals(View.GONE, pictures.findViewById(R.id.post_video_label).getVisibility());
        // Like and comment counts are one each for fp1; with no favourites the favourite slot
        // shows a fixed label rather than a count.
        assertEquals("1", text(pictures, R.id.like_layout, R.id.text));
        assertEquals("1", text(pictures, R.id.comment_layout, R.id.text));
        assertEquals("收藏", text(pictures, R.id.favor_layout, R.id.text));

        View video = row(list, 1);
        assertEquals("新店开业的一段视频", text(video, R.id.title));
        assertEquals(View.VISIBLE, video.findViewById(R.id.post_video_label).getVisibility());
        assertEquals(View.GONE, video.findViewById(R.id.indicator).getVisibility());
        assertEquals(1, ((ViewPager) video.findViewById(R.id.view_pager)).getAdapter().getCount());
        assertEquals(width * 720 / 1280, video.findViewById(R.id.view_pager).getLayoutParams().height);
        // fp2 has no likes, so the like slot also shows its label instead of `0`.
        assertEquals("赞", text(video, R.id.like_layout, R.id.text));

        View single = row(list, 2);
        assertEquals(View.GONE, single.findViewById(R.id.indicator).getVisibility());
        // With no known size the picture is as tall as it is wide, still capped at two-thirds of
        // the screen.
        assertEquals("a picture of unknown size is square", Math.min(width, most),
                single.findViewById(R.id.view_pager).getLayoutParams().height);
    }

    /**
     * Rebinding one holder from a post with pictures to one without must clear the pager's adapter
     * and collapse it to zero height.
     */
    @Test
    public void rowWithoutPicturesShowsNoneOfItsFormerPost() {
        // Gson parses the unquoted keys and single quotes leniently; the second post has no
        // `images`.
        ArrayList<Post> list = new Gson().fromJson("[{type:1,images:[{url:'a.jpg',width:4,height:3}]},{type:1,content:'hi'}]",
                new TypeToken<ArrayList<Post>>() { }.getType());
        CarePostAdapter adapter = new CarePostAdapter(list);
        CarePostAdapter.CarePostHolder holder = adapter.createViewHolder(new FrameLayout(app), 0);
        adapter.bindViewHolder(holder, 0);
        adapter.bindViewHolder(holder, 1);
        ViewPager pager = (ViewPager) holder.itemView.findViewById(R.id.view_pager);
        assertNull(pager.getAdapter());
        assertEquals(0, pager.getLayoutParams().height);
    }

    /**
     * Like goes from 1 to 2 and back, with the icon following; favourite goes from 0 to 1.
     */
    @Test
    public void likeAndFavouriteToggleWithTheirCounts() throws Exception {
        RecyclerView list = posts(open(CarePostActivity.class, "module", null), 3);
        row(list, 0).findViewById(R.id.like_layout).performClick();
        Waiter.waitFor(() -> text(row(list, 0), R.id.like_layout, R.id.text).equals("2"));
        assertEquals(R.mipmap.ic_information_focus_like, icon(row(list, 0), R.id.like_layout));
        row(list, 0).findViewById(R.id.like_layout).performClick();
        Waiter.waitFor(() -> text(row(list, 0), R.id.like_layout, R.id.text).equals("1"));
        assertEquals(R.mipmap.ic_information_focus_unlike, icon(row(list, 0), R.id.like_layout));
        row(list, 0).findViewById(R.id.favor_layout).performClick();
        Waiter.waitFor(() -> text(row(list, 0), R.id.favor_layout, R.id.text).equals("1"));
        assertEquals(R.mipmap.ic_information_focus_collection, icon(row(list, 0), R.id.favor_layout));

        // A new screen reloads from the server, so the restored like count and the favourite show
        // that both changes were stored.
        View again = row(posts(open(CarePostActivity.class, "module", null), 3), 0);
        assertEquals("the backend kept them", "1", text(again, R.id.like_layout, R.id.text));
        assertEquals("1", text(again, R.id.favor_layout, R.id.text));
        assertEquals(R.mipmap.ic_information_focus_collection, icon(again, R.id.favor_layout));
    }

    @Test
    public void signedOutTogglesGoToLogin() throws Exception {
        CarePostActivity screen = open(CarePostActivity.class, "module", null);
        RecyclerView list = posts(screen, 3);
        // Clearing the `account` preferences signs the user out under the already loaded list.
        app.getSharedPreferences("account", 0).edit().clear().commit();
        for (int layout : new int[] {R.id.like_layout, R.id.favor_layout}) {
            row(list, 0).findViewById(layout).performClick();
            // Each toggle sends the user to the login route instead of calling the server.
            assertEquals("zxd://module.account.login", shadowOf(screen).getNextStartedActivity().getDataString());
        }
        // Neither toggle changed the displayed count while signed out.
        assertEquals("1", text(row(list, 0), R.id.like_layout, R.id.text));
    }

    @Test
    public void rowsOpenCommentsTheAuthorsPostsAndDetails() throws Exception {
        CarePostActivity screen = open(CarePostActivity.class, "module", null);
        RecyclerView list = posts(screen, 3);
        row(list, 0).findViewById(R.id.comment_layout).performClick();
        Intent comments = shadowOf(screen).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals("fp1", comments.getStringExtra("intent_key_post_id"));

        row(list, 0).findViewById(R.id.user_avatar).performClick();
        Intent user = shadowOf(screen).getNextStartedActivity();
        assertEquals(UserHomeActivity.class.getName(), user.getComponent().getClassName());
        // The author's home, opened from the captured intent, lists two posts for a1.
        RecyclerView userPosts = posts(Robolectric.buildActivity(UserHomeActivity.class, user).setup().get(), 2);
        assertEquals("早安", text(row(userPosts, 1), R.id.title));

        // Taps on the pager go through `tap` because they arrive as touch events; a video post
        // opens the video detail screen with its id.
        tap(row(list, 1).findViewById(R.id.view_pager));
        Intent video = shadowOf(screen).getNextStartedActivity();
        assertEquals(DetailVideoScrollActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("fp2", video.getStringExtra("intent_key_post_id"));

        tap(row(list, 0).findViewById(R.id.view_pager));
        Intent pictures = shadowOf(screen).getNextStartedActivity();
        assertEquals(DetailPicScrollActivity.class.getName(), pictures.getComponent().getClassName());
        Activity detail = Robolectric.buildActivity(DetailPicScrollActivity.class, pictures).setup().get();
        // The picture detail loads asynchronously and starts on the first of fp1's three pictures.
        Waiter.waitFor(() -> text(detail, R.id.indicator).equals("1/3"));
        assertEquals(3, ((ViewPager) detail.findViewById(R.id.view_pager)).getAdapter().getCount());
        assertEquals("周末的湖边", text(detail, R.id.title));
    }

    /**
     * Overload reading a text view directly from a screen rather than from a row.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    // the video screen of fp2 once its video of this length plays and the first progress tick has run
    private static Activity video(int duration) throws Exception {
        // The path and START state are checked before the duration is set, so the first tick sees
        // the duration chosen by the test.
        Activity screen = open(DetailVideoScrollActivity.class, "intent_key_post_id", "fp2");
        ShadowVideoView video = shadowOf((VideoView) screen.findViewById(R.id.mfeed_video));
        Waiter.waitFor(() -> video.getVideoPath() != null);
        assertEquals("http://127.0.0.1:8480/maxh5/feed/fp2.mp4", video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        video.setDuration(duration);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        return screen;
    }

    /**
     * The bar is moved, then the start and stop tracking callbacks are fired, because the screen
     * seeks the video on stop; idling one second lets the time text update.
     */
    private static void seek(Activity screen, int progress) {
        SeekBar bar = (SeekBar) screen.findViewById(R.id.mfeed_seek_bar);
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onStartTrackingTouch(bar);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void shortVideoSeeksBySeconds() throws Exception {
        // With 90 s the bar has one step per second, so max is 90 and progress 30 seeks to 30 000
        // ms, shown as `00:30/01:30`.
        Activity screen = video(90 * 1000);
        assertEquals("00:00/01:30", text(screen, R.id.time));
        SeekBar bar = (SeekBar) screen.findViewById(R.id.mfeed_seek_bar);
        assertEquals(90, bar.getMax());
        seek(screen, 30);
        assertEquals(30 * 1000, ((VideoView) screen.findViewById(R.id.mfeed_video)).getCurrentPosition());
        assertEquals("00:30/01:30", text(screen, R.id.time));
        assertEquals(30, bar.getProgress());
    }

    @Test
    public void longVideoSeeksByPercent() throws Exception {
        // A one-hour video is shown with an hours field, and the bar works in percent: 25 gives
        // 3600 * 25 / 100 = 900 s, shown as `15:00`.
        Activity screen = video(3600 * 1000);
        assertEquals("00:00/1:00:00", text(screen, R.id.time));
        seek(screen, 25);
        assertEquals(900 * 1000, ((VideoView) screen.findViewById(R.id.mfeed_video)).getCurrentPosition());
        assertEquals("15:00/1:00:00", text(screen, R.id.time));
        assertEquals(25, ((SeekBar) screen.findViewById(R.id.mfeed_seek_bar)).getProgress());
    }

    @Test
    public void addingAComment() throws Exception {
        // fp1 starts with one comment; sending adds a second and clears the input.
        CommentActivity screen = open(CommentActivity.class, "intent_key_post_id", "fp1");
        ListView comments = (ListView) screen.findViewById(R.id.list);
        Waiter.waitFor(() -> comments.getAdapter().getCount() == 1);
        EditText input = (EditText) screen.findViewById(R.id.mfeed_comment_input);
        View send = screen.findViewById(R.id.mfeed_comment_send);
        input.setText("不错");
        send.performClick();
        Waiter.waitFor(() -> comments.getAdapter().getCount() == 2);
        assertEquals("", input.getText().toString());

        // A new screen reads back the stored comment, listed with author `u1` and a time label.
        ListView reopened = (ListView) open(CommentActivity.class, "intent_key_post_id", "fp1").findViewById(R.id.list);
        Waiter.waitFor(() -> reopened.getAdapter().getCount() == 2);
        assertEquals("u1  刚刚", text(reopened.getAdapter().getView(1, null, reopened), android.R.id.text1));
        assertEquals("不错", text(reopened.getAdapter().getView(1, null, reopened), android.R.id.text2));

        // Once signed out, sending opens login and starts no other screen.
        app.getSharedPreferences("account", 0).edit().clear().commit();
        send.performClick();
        assertEquals("zxd://module.account.login", shadowOf(screen).getNextStartedActivity().getDataString());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
