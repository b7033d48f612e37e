/*
 * Drives the app's first screen, MainActivity, under Robolectric against a StubServer on the
 * default REST port: the member-benefit tab's product pages, the new-user voucher popup, the 更多
 * list and where its rows lead, and the unread badge. setUp starts the server and marks the SIM
 * absent before it builds the activity, and tearDown stops the server after each test. Helpers
 * read the tab titles, the 更多 rows and one benefit page's product list. Tests that need server
 * data poll with Waiter.waitFor until the adapter counts reach the seeded numbers.
 */
package com.ixdelin.mobile.appmaker;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvomex.DalvoMex;
import com.dalvomex.Waiter;
import com.dalvomex.zxd.R;
import com.ixdelin.mobile.appmaker.activities.MainActivity;
import com.ixdelin.mobile.appmaker.fragments.BenefitFragment;
import com.ixdelin.mobile.appmaker.fragments.MoreFragment;
import com.ixdelin.mobile.module.business.activities.BusinessActivity;
import com.ixdelin.mobile.module.cms.activities.ArticleListActivity;
import com.ixdelin.mobile.module.common.activities.WebViewActivity;
import com.ixdelin.mobile.module.common.models.CmsModule;
import com.ixdelin.mobile.module.common.models.CustomModule;
import com.ixdelin.mobile.module.common.models.Module;
import com.ixdelin.mobile.module.common.util.MessageTimestamps;
import com.ixdelin.mobile.module.common.util.ShareConfig;
import com.ixdelin.mobile.module.common.widget.dialog.CustomDialog;
import com.ixdelin.mobile.module.feed.activities.CarePostActivity;
import com.ixdelin.mobile.module.formset.activities.FormsetListActivity;
import com.ixdelin.mobile.module.forum.activities.ForumActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start. {@code launcherShowsItsTabsAndModules} prints what the first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * Started fresh for each test; the failing-page test stops it early so that the next page load
     * fails.
     */
    private StubServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(StubServer.DEFAULT_REST_PORT);
        // Set before the activity is built, so MainActivity starts with the system service
        // reporting no SIM.
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class))
                .setSimState(TelephonyManager.SIM_STATE_ABSENT);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns the first dialog shown so far whose layout holds R.id.recycler_view, or null while
     * there is none, which is the condition the popup wait polls.
     */
    private static Dialog voucherPopup() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(R.id.recycler_view) != null) {
                return dialog;
            }
        }
        return null;
    }

    private static List<String> tabTitles(TabLayout tabs) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // String.valueOf turns a tab whose text is null into "null" rather than throwing.
            titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        return titles;
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each adapter item is cast to Module, so the list must be backed by Module entries; a
            // row's label is the module's title.
            rows.add(((Module) list.getAdapter().getItem(i)).getTitle());
        }
        return rows;
    }

    // the product list of a page of the member-benefit tab
    private RecyclerView page(int index) {
        // The benefit tab is the fragment tagged tab0, and its pages are its child fragments.
        BenefitFragment benefit = (BenefitFragment) main.getSupportFragmentManager().findFragmentByTag("tab0");
        for (Fragment child : benefit.getChildFragmentManager().getFragments()) {
            // Pages are told apart by their int type argument, not by their position; null slots
            // in the child list are skipped.
            if (child != null && child.getArguments().getInt("type") == index) {
                return (RecyclerView) child.getView().findViewById(R.id.rv_level_benefit_product);
            }
        }
        // Fails the test when no child page carries the requested type.
        throw new AssertionError("no page " + index);
    }

    @Test
    public void launcherShowsItsTabsAndModules() throws Exception {
        assertEquals("zxd-app", DalvoMex.getAppId());
        // The share base URL keeps a %s slot; with zxd in it, it gives the prefix of the help URL
        // checked in moreOpensModuleScreens.
        assertEquals("http://127.0.0.1:8480/maxh5/%s/", ShareConfig.baseUrl);
        TabLayout tabs = (TabLayout) main.findViewById(R.id.main_tabs);
        assertEquals(Arrays.asList("会员权益", "更多"), tabTitles(tabs));
        // Waits for page 0 to hold its first 10 products and then for the voucher popup; both
        // depend on server answers that arrive after setup.
        Waiter.waitFor(() -> page(0).getAdapter().getItemCount() == 10);
        Waiter.waitFor(() -> voucherPopup() != null);
        Dialog vouchers = voucherPopup();
        assertEquals("新人礼包", ((TextView) vouchers.findViewById(R.id.title)).getText().toString());

        // Selecting the second tab shows the 更多 list, whose eight rows are checked in order.
        tabs.getTabAt(1).select();
        ListView more = (ListView) main.findViewById(R.id.listview);
        assertEquals(Arrays.asList("账户", "帮助", "购物车", "社区", "资讯", "会员专栏", "我的表单", "关注动态"), rows(more));
        // Output only; the asserts above decide the test.
        System.out.println("First screen: tabs " + tabTitles(tabs) + "; 更多: " + rows(more)
                + "; 会员权益 shows " + page(0).getAdapter().getItemCount() + " products; popup: "
                + ((TextView) vouchers.findViewById(R.id.title)).getText());
    }

    @Test
    public void moreOpensModuleScreens() {
        ((TabLayout) main.findViewById(R.id.main_tabs)).getTabAt(1).select();
        ListView more = (ListView) main.findViewById(R.id.listview);
        // Row 1 (帮助) opens WebViewActivity, and its CustomModule carries the help URL, which is
        // the base URL with zxd in the slot and help appended.
        more.performItemClick(null, 1, 1);
        Intent help = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), help.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8480/maxh5/zxd/help", ((CustomModule) help.getSerializableExtra("module")).getUrl());

        more.performItemClick(null, 0, 0);
        assertEquals("zxd://module.account.login", shadowOf(main).getNextStartedActivity().getDataString());

        // Rows 2 to 7 in order are 购物车, 社区, 资讯, 会员专栏, 我的表单 and 关注动态; 资讯 and 会员专栏 both open
        // ArticleListActivity.
        Class<?>[] screens = {BusinessActivity.class, ForumActivity.class, ArticleListActivity.class,
                ArticleListActivity.class, FormsetListActivity.class, CarePostActivity.class};
        for (int i = 0; i < screens.length; i++) {
            more.performItemClick(null, i + 2, i + 2);
            Intent screen = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), screen.getComponent().getClassName());
            // i == 3 is row 5, 会员专栏, whose CmsModule must carry category vip; this sets it apart
            // from the 资讯 row, which opens the same screen.
            if (i == 3) {
                assertEquals("vip", ((CmsModule) screen.getSerializableExtra("module")).getCategoryId());
            }
        }
    }

    @Test
    public void moreKeepsTheBadgeWhileOtherMessagesAreUnread() {
        // Two modules, 消息 (im) and 客服 (support), both open in WebViewActivity; the last
        // constructor argument tells them apart.
        ArrayList<Module> modules = new ArrayList<Module>(Arrays.asList(
                new Module("消息", R.mipmap.btn_im_normal, WebViewActivity.class.getName(), "im"),
                new Module("客服", R.mipmap.btn_support_normal, WebViewActivity.class.getName(), "support")));
        MoreFragment more = new MoreFragment();
        Bundle args = new Bundle();
        args.putSerializable("key", modules);
        more.setArguments(args);
        // commitNow attaches the fragment synchronously, so its view and list exist on the next
        // line.
        main.getSupportFragmentManager().beginTransaction().add(R.id.main_container, more, "test").commitNow();
        ListView list = (ListView) more.getView().findViewById(R.id.listview);
        View badge = main.getBadgeView();

        // Marks support as having recent messages, so opening 消息 alone must leave the badge shown.
        MessageTimestamps.setSupportRecentTs(main, true);
        badge.setVisibility(View.VISIBLE);
        list.performItemClick(null, 0, 0);
        assertEquals("support still has unread messages", View.VISIBLE, badge.getVisibility());
        list.performItemClick(null, 1, 1);
        // After 客服 has been opened as well, the badge goes away.
        assertEquals(View.GONE, badge.getVisibility());

        // The mirror case: only IM is flagged, so opening 客服 must leave the badge shown.
        MessageTimestamps.setSupportRecentTs(main, false);
        MessageTimestamps.setRecentTs(main, true);
        badge.setVisibility(View.VISIBLE);
        list.performItemClick(null, 1, 1);
        assertEquals("IM still has unread messages", View.VISIBLE, badge.getVisibility());
    }

    @Test
    public void benefitPagesLoadTheNextPageAtTheBottom() throws Exception {
        // Both pages load their first 10 products on their own, and page 1 starts with 商品23, so
        // its items differ from page 0's.
        Waiter.waitFor(() -> page(0).getAdapter().getItemCount() == 10 && page(1).getAdapter().getItemCount() == 10);
        assertEquals("商品23", ((TextView) page(1).findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.product_name)).getText().toString());
        // Each scroll to the bottom of page 0 loads its next page: from 10 to 20, then to 23,
        // because the last page holds only 3.
        for (int expected : new int[] {20, 23}) {
            page(0).scrollBy(0, 100000);
            shadowOf(Looper.getMainLooper()).idle();
            Waiter.waitFor(() -> page(0).getAdapter().getItemCount() == expected);
        }
        // Scrolls away and back to the bottom after the last page; the sleep and idle give any
        // further load time to land, and the count must stay 23.
        page(0).scrollBy(0, -100000);
        page(0).scrollBy(0, 100000);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("the end was reached", 23, page(0).getAdapter().getItemCount());
        // Paging one list leaves the other page's 10 products untouched.
        assertTrue(page(1).getAdapter().getItemCount() == 10);
    }

    @Test
    public void benefitPageKeepsItsProductsWhenTheNextPageFails() throws Exception {
        Waiter.waitFor(() -> page(0).getAdapter().getItemCount() == 10);
        // With the server stopped, the request for the next page fails.
        server.stop();
        page(0).scrollBy(0, 100000);
        shadowOf(Looper.getMainLooper()).idle();
        // Waits until no CustomDialog is showing; the product list must then still be visible.
        Waiter.waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof CustomDialog && d.isShowing()));
        assertEquals(View.VISIBLE, page(0).getVisibility());
    }
}
