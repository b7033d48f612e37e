/*
 * Exercises the forum module under Robolectric against a stub REST server. It covers the list and
 * concise home layouts, following boards, banner timers, the sign-in header, board entry rules,
 * the board post list, post detail and search. Helpers start activities, bind RecyclerView rows
 * directly, read texts, wait for toasts and started intents, and send a synthetic tap. Each test
 * gets its own server and DalvoMex setup. A test that needs a user calls signIn before its screen
 * loads; as a guest, following or entering a board gives the not-logged-in dialog instead.
 */
package com.ixdelin.mobile.module.forum;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvomex.DalvoMex;
import com.dalvomex.Waiter;
import com.google.gson.Gson;
import com.ixdelin.mobile.module.common.util.AccountManager;
import com.ixdelin.mobile.module.common.widget.Indicator;
import com.ixdelin.mobile.module.forum.activities.ForumActivity;
import com.ixdelin.mobile.module.forum.activities.MoreBoardActivity;
import com.ixdelin.mobile.module.forum.activities.NewBoardActivity;
import com.ixdelin.mobile.module.forum.activities.PostDetailActivity;
import com.ixdelin.mobile.module.forum.activities.SearchActivity;
import com.ixdelin.mobile.module.forum.home.BoardNavigator;
import com.ixdelin.mobile.module.forum.home.ForumHomeView;
import com.ixdelin.mobile.module.forum.home.ForumSignInHeader;
import com.ixdelin.mobile.module.forum.models.Board;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Timer;
import java.util.TimerTask;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ForumTest {
    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(StubServer.DEFAULT_REST_PORT);
        app = RuntimeEnvironment.getApplication();
        // DalvoMex must point at this test's stub server before any activity is built, since every
        // screen below loads its data from it.
        DalvoMex.initialize(app, "app", "key", server.restUrl());
        shadowOf((TelephonyManager) app.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void signIn() throws Exception {
        // Saves user u1 with its session token; screens and requests that run after this see a
        // signed-in user.
        AccountManager.getInstance().saveLoginInfo(app, new JSONObject("{\"userId\":\"u1\",\"sessionToken\":\"token-u1\"}"));
    }

    /**
     * Robolectric's setup takes the activity through create, start, post-create, resume and
     * visible, so its views exist when this returns.
     */
    private static <T extends android.app.Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Starts an activity with an intent that carries a single string extra.
     */
    private <T extends android.app.Activity> T start(Class<T> type, String key, String value) {
        return start(type, new Intent(app, type).putExtra(key, value));
    }

    // a row of a RecyclerView, bound without laying it out
    @SuppressWarnings("unchecked")
    private static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // A new holder is created and bound on each call, so it always reflects the adapter's
        // current data, and repeated calls inside a wait see updates. The view is never attached
        // to the list.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(android.app.Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static AlertDialog dialog() {
        // The latest dialog Robolectric recorded, cast to the support AlertDialog that the forum
        // screens show.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private String dialogMessage() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static void waitForToast(String text) throws Exception {
        // Polls until the latest toast has exactly this text; an earlier toast with other text
        // does not count.
        Waiter.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static Intent nextStarted(AppCompatActivity activity) throws Exception {
        // peek leaves the intent queued, so the wait can poll it. getNext then removes it, so a
        // later call sees the following intent, not this one again.
        Waiter.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    // a tap the pager's gesture detector confirms as a single tap
    private static void tap(View view) {
        // Down and up come 50 ms apart at the same point, which makes a short tap. Idling the main
        // looper 500 ms runs past the gesture detector's double-tap timeout, when the single tap
        // is confirmed.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private ForumActivity listHome() throws Exception {
        // Uses the default list-style home and waits for its 13 rows. In these tests row 0 is the
        // banner row and row 1 is the first board.
        ForumActivity forum = Robolectric.buildActivity(ForumActivity.class).setup().get();
        RecyclerView list = (RecyclerView) forum.findViewById(R.id.recycle_view);
        Waiter.waitFor(() -> list.getAdapter().getItemCount() == 13);
        return forum;
    }

    @Test
    public void listHomeShowsBannersAndBoards() throws Exception {
        ForumActivity forum = listHome();
        RecyclerView list = (RecyclerView) forum.findViewById(R.id.recycle_view);
        assertEquals("社区", text(forum, R.id.title));
        View banner = row(list, 0);
        // The banner pager and its indicator dots must both count two banners.
        assertEquals(2, ((ViewPager) banner.findViewById(R.id.head_view_pager)).getAdapter().getCount());
        assertEquals(2, ((Indicator) banner.findViewById(R.id.head_indicator_layout)).getChildCount());
        View board = row(list, 1);
        assertEquals("摄影社", text(board, R.id.board_title));
        assertEquals("1", text(board, R.id.board_follow));
        assertEquals("2", text(board, R.id.board_post));

        // Scrolling far past the end reaches the bottom, which should raise the toast that
        // everything has loaded.
        list.scrollBy(0, 100000);
        waitForToast(app.getString(R.string.all_already_reach_bottom));

        forum.findViewById(R.id.search).performClick();
        assertEquals(SearchActivity.class.getName(), nextStarted(forum).getComponent().getClassName());

        Toolbar toolbar = (Toolbar) forum.findViewById(R.id.toolbar);
        // The toolbar's navigation button is its ImageButton child, and clicking it should finish
        // the forum.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue("the back arrow closes the forum", forum.isFinishing());
    }

    @Test
    public void followBoardFromTheListThenPullToRefresh() throws Exception {
        ForumActivity forum = listHome();
        RecyclerView list = (RecyclerView) forum.findViewById(R.id.recycle_view);
        // No one is signed in yet, so the follow button should show the not-logged-in dialog
        // rather than follow.
        row(list, 1).findViewById(R.id.board_btn).performClick();
        assertEquals(app.getString(R.string.have_not_login), dialogMessage());

        signIn();
        // Once signed in, the same button follows the board. Its label turns to unfollow, but the
        // follower count still reads 1 until the data is loaded again.
        row(list, 1).findViewById(R.id.board_btn).performClick();
        Waiter.waitFor(() -> text(row(list, 1), R.id.board_btn).equals(app.getString(R.string.activity_board_info_unfollow_board)));
        assertEquals("1", text(row(list, 1), R.id.board_follow));

        // Calling setRefreshing does not call the refresh listener, so the private mListener is
        // read by reflection and called as a pull would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(forum.findViewById(R.id.refresh_layout))).onRefresh();
        // The reloaded data from the stub shows 2 followers for the board.
        Waiter.waitFor(() -> text(row(list, 1), R.id.board_follow).equals("2"));
    }

    @Test
    public void followedBoardIsLeftByItsButton() throws Exception {
        signIn();
        RecyclerView list = (RecyclerView) listHome().findViewById(R.id.recycle_view);
        // Each click toggles the board: the first click should show the unfollow label, the second
        // the follow label again.
        for (int label : new int[] {R.string.activity_board_info_unfollow_board, R.string.board_adapter_follow}) {
            row(list, 1).findViewById(R.id.board_btn).performClick();
            Waiter.waitFor(() -> text(row(list, 1), R.id.board_btn).equals(app.getString(label)));
        }
    }

    // whether the banner timer of a list adapter or concise home was stopped
    private static boolean stopped(Object owner) throws Exception {
        // Reads the private bannerTimer field of the list adapter or of ForumHomeView; any other
        // owner throws NoSuchFieldException.
        Field field = owner.getClass().getDeclaredField("bannerTimer");
        field.setAccessible(true);
        try {
            ((Timer) field.get(owner)).schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 60000);
            return false;
        } catch (IllegalStateException e) {
            return true;
        }
    }

    @Test
    public void bannerTimersStopWhenTheForumCloses() throws Exception {
        ActivityController<ForumActivity> list = Robolectric.buildActivity(ForumActivity.class).setup();
        RecyclerView boards = (RecyclerView) list.get().findViewById(R.id.recycle_view);
        Waiter.waitFor(() -> boards.getAdapter().getItemCount() == 13);
        row(boards, 0);
        // A second forum is switched to the concise layout and given its own ForumHomeView, so one
        // destroy is checked for each kind of timer owner.
        ActivityController<ForumActivity> concise = Robolectric.buildActivity(ForumActivity.class).setup();
        concise.get().setContentView(R.layout.mforum_home_concise);
        ForumHomeView home = new ForumHomeView(concise.get(), concise.get().findViewById(R.id.forum_home), concise.get().getSupportFragmentManager());
        home.init();
        Waiter.waitFor(() -> ((ViewPager) concise.get().findViewById(R.id.banner_view_pager)).getAdapter() != null);
        // Both timers run before destroy and both are cancelled after it, so destroying each
        // activity must reach both the adapter and the home view.
        assertFalse(stopped(boards.getAdapter()) || stopped(home));
        list.destroy();
        concise.destroy();
        assertTrue(stopped(boards.getAdapter()) && stopped(home));
    }

    @Test
    public void conciseHomeShowsBannersQuickBoardsAndPostTabs() throws Exception {
        ForumActivity forum = Robolectric.buildActivity(ForumActivity.class).setup().get();
        // setContentView swaps the list layout for the concise one, and a ForumHomeView built over
        // it only loads once init is called.
        forum.setContentView(R.layout.mforum_home_concise);
        new ForumHomeView(forum, forum.findViewById(R.id.forum_home), forum.getSupportFragmentManager()).init();
        ViewPager banners = (ViewPager) forum.findViewById(R.id.banner_view_pager);
        Waiter.waitFor(() -> banners.getAdapter() != null);
        assertEquals(2, banners.getAdapter().getCount());
        Indicator dots = (Indicator) forum.findViewById(R.id.banner_indicator_layout);
        // The first dot is selected at the start; moving the pager to banner 1 moves the selection
        // to the second dot.
        assertTrue(dots.getChildAt(0).isSelected());
        banners.setCurrentItem(1);
        assertTrue(dots.getChildAt(1).isSelected() && !dots.getChildAt(0).isSelected());

        ViewPager quick = (ViewPager) forum.findViewById(R.id.quick_view_pager);
        // The quick-board pager holds one GridView page of 10 cells, and the last cell is the 更多
        // entry that opens MoreBoardActivity.
        Waiter.waitFor(() -> quick.getChildCount() == 1);
        GridView grid = (GridView) quick.getChildAt(0);
        assertEquals(10, grid.getAdapter().getCount());
        assertEquals("更多", text(grid.getAdapter().getView(9, null, grid), R.id.board_title));
        grid.performItemClick(null, 9, 9);
        Intent more = nextStarted(forum);
        assertEquals(MoreBoardActivity.class.getName(), more.getComponent().getClassName());
        RecyclerView all = (RecyclerView) start(MoreBoardActivity.class, more).findViewById(R.id.recycle_view);
        assertEquals("the \"more\" entry is left out", 12, all.getAdapter().getItemCount());
        grid.performItemClick(null, 0, 0);
        // Cell 0 opens board b1, with the board id passed under intent_key_board_id.
        assertEquals("b1", nextStarted(forum).getStringExtra("intent_key_board_id"));

        TabLayout tabs = (TabLayout) forum.findViewById(R.id.tab_layout);
        assertEquals("热门", tabs.getTabAt(2).getText().toString());
        // Three tab fragments exist. Each has an int argument kind from 1 to 3, which indexes
        // counts as kind minus 1.
        Waiter.waitFor(() -> forum.getSupportFragmentManager().getFragments().size() == 3);
        int[] counts = new int[3];
        // The counts are read again on each poll, because each tab's list loads separately. The
        // stub answers 5, 2 and 5 posts for kinds 1, 2 and 3.
        Waiter.waitFor(() -> {
            for (Fragment tab : forum.getSupportFragmentManager().getFragments()) {
                ListView posts = (ListView) tab.getView().findViewById(R.id.list);
                counts[tab.getArguments().getInt("kind") - 1] = posts.getAdapter().getCount();
            }
            return counts[0] == 5 && counts[1] == 2 && counts[2] == 5;
        });
        Fragment oldTab = forum.getSupportFragmentManager().getFragments().get(0);
        // Building the home again must drop the earlier tab fragments. Idling the main looper lets
        // the pending fragment transactions run before the check.
        forum.setContentView(R.layout.mforum_home_concise);
        new ForumHomeView(forum, forum.findViewById(R.id.forum_home), forum.getSupportFragmentManager()).init();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("the old tabs are removed", forum.getSupportFragmentManager().getFragments().contains(oldTab));
    }

    @Test
    public void signInHeaderLeadsToLogin() throws Exception {
        ForumActivity forum = Robolectric.buildActivity(ForumActivity.class).setup().get();
        forum.setContentView(R.layout.mforum_home_sign_in);
        new ForumSignInHeader(forum, forum.findViewById(R.id.forum_home)).init();
        // The header's do_sign_in button starts the login screen by its zxd URI, with login action
        // 10.
        forum.findViewById(R.id.do_sign_in).performClick();
        Intent login = nextStarted(forum);
        assertEquals("zxd://module.account.login", login.getDataString());
        assertEquals(10, login.getIntExtra("intent_key_login_action", 0));
    }

    @Test
    public void boardsAreEnteredUnderTheirRules() throws Exception {
        // A bare AppCompatActivity hosts navigateToBoard, so only the navigator's own rules decide
        // what is shown.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Gson gson = new Gson();
        // Board b2 has notRegisterInBoard false and nobody is signed in, so entry is refused with
        // the not-logged-in dialog.
        BoardNavigator.navigateToBoard(host, gson.fromJson("{\"id\":\"b2\",\"notRegisterInBoard\":false}", Board.class));
        assertEquals("guests are not admitted", app.getString(R.string.have_not_login), dialogMessage());

        signIn();
        // When signed in, board b3 with notRegisterInBoard and attentionIn true first asks the
        // user to follow. Confirming the dialog starts the board screen and leaves the same Board
        // object marked as followed.
        Board runners = gson.fromJson("{\"id\":\"b3\",\"notRegisterInBoard\":true,\"attentionIn\":true}", Board.class);
        BoardNavigator.navigateToBoard(host, runners);
        assertEquals(app.getString(R.string.activity_board_info_follow_can_into), dialogMessage());
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent board = nextStarted(host);
        assertEquals("b3", board.getStringExtra("intent_key_board_id"));
        assertTrue(runners.isAttentionBoard());
        // The board screen started for b3 then lists the one post the stub serves for it.
        ListView posts = (ListView) start(NewBoardActivity.class, board).findViewById(R.id.list);
        Waiter.waitFor(() -> posts.getAdapter().getCount() == 1);
    }

    @Test
    public void bannerOpensItsPostOrBoard() throws Exception {
        signIn();
        ForumActivity forum = listHome();
        ViewPager pager = (ViewPager) row((RecyclerView) forum.findViewById(R.id.recycle_view), 0)
                .findViewById(R.id.head_view_pager);
        // Banner 0 opens post fp3 for the signed-in user. Banner 1 leads to a board that must be
        // joined first, so it shows the follow dialog instead.
        tap(pager);
        Intent post = nextStarted(forum);
        assertEquals(PostDetailActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("fp3", post.getStringExtra("postId"));

        pager.setCurrentItem(1);
        tap(pager);
        assertEquals("the board must be joined first", app.getString(R.string.activity_board_info_follow_can_into), dialogMessage());
    }

    @Test
    public void boardPostListShowsMarksVotesAndBrightTitles() throws Exception {
        NewBoardActivity board = start(NewBoardActivity.class, "intent_key_board_id", "b1");
        ListView list = (ListView) board.findViewById(R.id.list);
        // Waits for both the two posts and a non-empty board title before reading either.
        Waiter.waitFor(() -> list.getAdapter().getCount() == 2 && !text(board, R.id.board_title).isEmpty());
        assertEquals("摄影社", text(board, R.id.board_title));
        // getView with no convert view inflates a new row on each call, so each row here is
        // checked on its own.
        View top = list.getAdapter().getView(0, null, list);
        assertEquals("周末外拍", text(top, R.id.item_board_post_title));
        assertEquals(View.VISIBLE, top.findViewById(R.id.item_board_top).getVisibility());
        assertEquals(View.VISIBLE, top.findViewById(R.id.item_board_essence).getVisibility());
        assertEquals(View.GONE, top.findViewById(R.id.item_board_recommend).getVisibility());
        // A pinned and essence post keeps the normal title color and hides the recommend mark.
        assertEquals(app.getResources().getColor(R.color.normal_font_color),
                ((TextView) top.findViewById(R.id.item_board_post_title)).getCurrentTextColor());

        View vote = list.getAdapter().getView(1, null, list);
        TextView title = (TextView) vote.findViewById(R.id.item_board_post_title);
        assertEquals("[投票]最喜欢的镜头", title.getText().toString());
        // For the vote post, the first four characters [投票] carry a blue span, while the whole
        // title takes the highlight color.
        Spanned span = (Spanned) title.getText();
        ForegroundColorSpan prefix = span.getSpans(0, span.length(), ForegroundColorSpan.class)[0];
        assertEquals(4, span.getSpanEnd(prefix));
        assertEquals(app.getResources().getColor(R.color.color_forum_blue), prefix.getForegroundColor());
        assertEquals(app.getResources().getColor(R.color.text_color_high_light), title.getCurrentTextColor());
        assertEquals(View.VISIBLE, vote.findViewById(R.id.item_board_recommend).getVisibility());
        assertEquals(View.GONE, vote.findViewById(R.id.item_board_top).getVisibility());
    }

    @Test
    public void postDetailShowsThePost() throws Exception {
        signIn();
        PostDetailActivity detail = start(PostDetailActivity.class, "postId", "fp3");
        // Waits for the title text of post fp3, loaded for signed-in user u1, before reading
        // author and content.
        Waiter.waitFor(() -> text(detail, R.id.title).equals("本月书单"));
        assertEquals("安安", text(detail, R.id.author));
        assertEquals("这个月读《活着》", text(detail, R.id.content));
    }

    @Test
    public void authorOpensImOrSaysItIsAbsent() throws Exception {
        PostDetailActivity detail = start(PostDetailActivity.class, "postId", "fp1");
        Waiter.waitFor(() -> text(detail, R.id.author).equals("小林"));
        // Tapping the author of fp1 shows a toast that there is no IM module instead of opening a
        // chat.
        detail.findViewById(R.id.author).performClick();
        assertEquals(app.getString(R.string.fragment_circle_no_im_module), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchFindsBoardsAndPosts() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.search_input)).setText("书");
        // Searching for 书 fills two lists at once, one board and one post, and the wait covers
        // both loads.
        search.findViewById(R.id.search).performClick();
        RecyclerView boards = (RecyclerView) search.findViewById(R.id.recycle_view);
        ListView posts = (ListView) search.findViewById(R.id.list);
        Waiter.waitFor(() -> boards.getAdapter().getItemCount() == 1 && posts.getAdapter().getCount() == 1);
        assertEquals("读书会", text(row(boards, 0), R.id.board_title));
        // Tapping the only post row opens its detail with postId fp3.
        posts.performItemClick(null, 0, 0);
        assertEquals("fp3", nextStarted(search).getStringExtra("postId"));
    }
}
