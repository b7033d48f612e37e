/*
 * Exercises the business module under Robolectric against a seeded StubServer: cart groups and
 * their promotion lines, wholesale tier prices, the order sheet of one mall group, the audio
 * chapter list and the member-benefit tab's prices. setUp starts the server, points DalvoMex at
 * its REST URL and saves u1's login, so every screen opened afterwards loads u1's data; tearDown
 * stops the server. The row helper measures and lays out a list before it asks for a view holder,
 * because a RecyclerView that has not been laid out has none. The item and promotion helpers build
 * on row to reach a product inside a cart group and a group's promotion text.
 */
package com.ixdelin.mobile.module.business;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvomex.DalvoMex;
import com.dalvomex.Waiter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdelin.mobile.appmaker.activities.MainActivity;
import com.ixdelin.mobile.appmaker.fragments.BenefitFragment;
import com.ixdelin.mobile.module.business.activities.AudioProductActivity;
import com.ixdelin.mobile.module.business.activities.BusinessActivity;
import com.ixdelin.mobile.module.business.fragments.OrderDialogFragment;
import com.ixdelin.mobile.module.business.helper.PromotionViewHelper;
import com.ixdelin.mobile.module.business.helper.WholesaleUtils;
import com.ixdelin.mobile.module.business.models.Active;
import com.ixdelin.mobile.module.business.models.LevelBenefitBBCProductAdapter;
import com.ixdelin.mobile.module.common.models.Product;
import com.ixdelin.mobile.module.common.models.Promotion;
import com.ixdelin.mobile.module.common.util.AccountManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import stubserver.StubServer;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The business module against the backend stand-in: cart (seed user u1: mall1 with wholesale products and
 * two full reductions, mall2 with an audio product and a discount, mall3 with a gift), order sheet,
 * chapter list, and the member-benefit tab with the module on.
 */
@RunWith(RobolectricTestRunner.class)
public class BusinessModuleTest {
    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(StubServer.DEFAULT_REST_PORT);
        app = RuntimeEnvironment.getApplication();
        // Sends the SDK's REST calls to this server, so it must run before any screen loads data.
        DalvoMex.initialize(app, "app", "key", server.restUrl());
        signIn("u1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void signIn(String userId) throws Exception {
        // Saving a new login switches the user that screens built afterwards load data for, as the
        // chapter test does with u2.
        AccountManager.getInstance().saveLoginInfo(app, new JSONObject()
                .put("userId", userId).put("sessionToken", "token-" + userId).put("member", new JSONObject().put("id", "m")));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    // row i of a list, laid out tall enough to hold every row
    private static View row(RecyclerView list, int i) {
        // An exact 1000 by 5000 size lays out every row the tests read, so
        // findViewHolderForAdapterPosition does not return null for a row further down.
        list.measure(makeMeasureSpec(1000, EXACTLY), makeMeasureSpec(5000, EXACTLY));
        list.layout(0, 0, 1000, 5000);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    /**
     * Builds a fresh BusinessActivity and waits until its cart list holds the given number of mall
     * groups.
     */
    private static RecyclerView openCart(int groups) throws Exception {
        BusinessActivity cart = Robolectric.buildActivity(BusinessActivity.class).setup().get();
        RecyclerView list = (RecyclerView) cart.findViewById(R.id.cart_recycler);
        Waiter.waitFor(() -> list.getAdapter().getItemCount() == groups);
        return list;
    }

    // product k of cart group i
    private static View item(RecyclerView cart, int i, int k) {
        // A group row holds its products as children of cart_items, so k indexes that layout
        // rather than the adapter.
        return ((ViewGroup) row(cart, i).findViewById(R.id.cart_items)).getChildAt(k);
    }

    private static String promotion(RecyclerView cart, int i) {
        // Label and content are joined by one space, as in 满减 已满100元，已减10元.
        return text(row(cart, i), R.id.promotion_label) + " " + text(row(cart, i), R.id.promotion_content);
    }

    @Test
    public void cartShowsEachMallsPromotionLine() throws Exception {
        RecyclerView cart = openCart(3);
        // Group 0 is mall1, 城东店; groups 1 and 2 are mall2 and mall3.
        assertEquals("城东店", text(row(cart, 0), R.id.cart_mall_name));
        // mall1 has met the 100 yuan full reduction, so its line shows the amount taken off;
        // mall2's discount is not met and shows its condition.
        assertEquals("满减 已满100元，已减10元", promotion(cart, 0));
        assertEquals("折扣 满200元打8折", promotion(cart, 1));
        assertEquals("赠品 已满50元，已获赠品", promotion(cart, 2));
        // Lowering mall3's product count drops the group below the 50 yuan gift threshold, so the
        // line falls back to the condition and the total becomes 44.00.
        item(cart, 2, 0).findViewById(R.id.cart_count_minus).performClick();
        Waiter.waitFor(() -> promotion(cart, 2).equals("赠品 满50元送赠品"));
        assertEquals("合计：¥44.00", text(row(cart, 2), R.id.cart_total));
    }

    @Test
    public void promotionLineRules() {
        // Amounts are in cents: conditionsAmount 10000 is 100 yuan and preferential 1000 is 10
        // yuan; for a discount, preferential 8 shows as 8折.
        List<Promotion> reductions = new Gson().fromJson("[{type:1,conditionsAmount:10000,preferential:'1000'},"
                + "{type:1,conditionsAmount:20000,preferential:'3000'}]", new TypeToken<List<Promotion>>() { }.getType());
        List<Promotion> discount = new Gson().fromJson("[{type:2,conditionsAmount:20000,preferential:'8'}]",
                new TypeToken<List<Promotion>>() { }.getType());
        PromotionViewHelper helper = new PromotionViewHelper(app);
        // 9999 cents is one cent below the lowest tier, so no tier is met and the title lists
        // every tier.
        Active active = helper.resolvePromotion(reductions, 9999);
        assertEquals("满100元减10元，满200元减30元", active.getTitle());
        assertFalse(active.isSatisfied());
        // At 20000 both tiers are met, and only the larger one, 200 yuan minus 30, is shown.
        assertEquals("the largest met one", "已满200元，已减30元", helper.resolvePromotion(reductions, 20000).getTitle());
        assertEquals("已满200元，已打8折", helper.resolvePromotion(discount, 20000).getTitle());
    }

    @Test
    public void wholesalePricesBySpecAndCount() throws Exception {
        RecyclerView cart = openCart(3);
        // p4 (one spec): default tiers from 3; p8 spec s1: own tiers 2 -> 16.00, 5 -> 15.00; p8 spec s2: default from 4
        assertEquals("12.00", text(item(cart, 0, 0), R.id.cart_product_price));
        assertFalse("at the minimum count", item(cart, 0, 0).findViewById(R.id.cart_count_minus).isEnabled());
        // p8 s1 at count 5 gets its own tier of 15.00; s2 at 4 takes the default tier of 17.00 and
        // cannot go lower.
        assertEquals("15.00", text(item(cart, 0, 1), R.id.cart_product_price));
        assertEquals("17.00", text(item(cart, 0, 2), R.id.cart_product_price));
        assertFalse(item(cart, 0, 2).findViewById(R.id.cart_count_minus).isEnabled());
        // Going from 5 to 4 drops p8 s1 below its 5 tier to the 2 tier, 16.00; the group total is
        // then 3 × 12 + 4 × 16 + 4 × 17 = 36 + 64 + 68 = 168.00.
        item(cart, 0, 1).findViewById(R.id.cart_count_minus).performClick();
        Waiter.waitFor(() -> text(item(cart, 0, 1), R.id.cart_product_count).equals("4"));
        assertEquals("16.00", text(item(cart, 0, 1), R.id.cart_product_price));
        assertEquals("合计：¥168.00", text(row(cart, 0), R.id.cart_total));

        // Tier prices in cents: s1 costs 1600 from 2 and 1500 from 5, and the default list is
        // empty.
        Product.WholesalePricesData tiers = new Gson().fromJson("{wholesalePrices:{s1:[{startWholesaleCount:2,wholesalePrice:1600},"
                + "{startWholesaleCount:5,wholesalePrice:1500}],default:[]}}", Product.WholesalePricesData.class);
        // A count of 1 is under s1's first tier, yet that tier's 1600 is still returned.
        assertEquals("below the first tier", 1600, WholesaleUtils.getWholesalePrice(tiers, "s1", 1));
        // Spec s9 has no tiers and the default list is empty, so the fallback of 1800 passed in is
        // used, and the minimum count is 1.
        assertEquals("no default tier", 1800, WholesaleUtils.getWholesalePriceOrDefault(tiers, "s9", 9, 1800));
        assertEquals(1, WholesaleUtils.getMinWholesaleCount(tiers, "s9"));
    }

    @Test
    public void orderSheetOfAMallGroup() throws Exception {
        RecyclerView cart = openCart(3);
        // Settling group 0 opens an OrderDialogFragment; the idle runs the pending transaction so
        // the fragment is in the manager.
        row(cart, 0).findViewById(R.id.cart_settle).performClick();
        BusinessActivity activity = (BusinessActivity) cart.getContext();
        shadowOf(Looper.getMainLooper()).idle();
        View sheet = ((OrderDialogFragment) activity.getSupportFragmentManager().getFragments().get(0)).getView();
        assertEquals("城东店", text(sheet, R.id.order_mall_name));
        ViewGroup items = (ViewGroup) sheet.findViewById(R.id.order_items);
        // The three products of mall1: the p8 line is 5 × 15.00 = 75.00, and the total is 3 × 12 +
        // 75 + 4 × 17 = 179.00.
        assertEquals(3, items.getChildCount());
        assertEquals("商品8 红色 ×5 ¥75.00", ((TextView) items.getChildAt(1)).getText().toString());
        assertEquals("合计：¥179.00", text(sheet, R.id.order_total));
        // Confirming places the order; the toast carries its number and total, and the settled
        // group leaves the cart, so 城西店 moves to the top.
        sheet.findViewById(R.id.order_confirm).performClick();
        Waiter.waitFor(() -> "下单成功：B5001，¥179.00".equals(ShadowToast.getTextOfLatestToast()));
        Waiter.waitFor(() -> cart.getAdapter().getItemCount() == 2);
        assertEquals("城西店", text(row(cart, 0), R.id.cart_mall_name));
    }

    @Test
    public void orderSheetOutlivesItsScreenBeingRecreated() throws Exception {
        // Kept as a controller so the activity can be recreated after the sheet is shown.
        ActivityController<BusinessActivity> screen = Robolectric.buildActivity(BusinessActivity.class).setup();
        RecyclerView cart = (RecyclerView) screen.get().findViewById(R.id.cart_recycler);
        Waiter.waitFor(() -> cart.getAdapter().getItemCount() == 3);
        row(cart, 1).findViewById(R.id.cart_settle).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After recreation the new activity's fragment manager holds the sheet, still for group 1,
        // 城西店.
        screen.recreate();
        View sheet = ((OrderDialogFragment) screen.get().getSupportFragmentManager().getFragments().get(0)).getView();
        assertEquals("城西店", text(sheet, R.id.order_mall_name));
    }

    private static RecyclerView openChapters(AudioProductActivity audio) throws Exception {
        // The adapter is set only once chapters have loaded, so the wait checks it for null before
        // counting.
        audio.findViewById(R.id.audio_chapters).performClick();
        RecyclerView list = (RecyclerView) audio.findViewById(R.id.recycler_music);
        Waiter.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return list;
    }

    private static void pull(AudioProductActivity audio, boolean down, int rows) throws Exception {
        SmartRefreshLayout layout = (SmartRefreshLayout) audio.findViewById(R.id.srl_dialog_music_list);
        RecyclerView list = (RecyclerView) audio.findViewById(R.id.recycler_music);
        // down pulls to refresh for earlier chapters and up loads more for later ones; a false
        // return from the layout fails the test before the row count is awaited.
        assertTrue(down ? layout.autoRefresh() : layout.autoLoadMore());
        Waiter.waitFor(() -> list.getAdapter().getItemCount() == rows);
    }

    @Test
    public void chapterListPagesBothWaysAndReturnsTheChosenChapter() throws Exception {
        RecyclerView cart = openCart(3);
        // mall2's first product is the audio one; tapping it starts AudioProductActivity, which is
        // built here from the captured intent.
        item(cart, 1, 0).performClick();
        Intent intent = shadowOf((BusinessActivity) cart.getContext()).getNextStartedActivity();
        AudioProductActivity audio = Robolectric.buildActivity(AudioProductActivity.class, intent).setup().get();
        RecyclerView list = openChapters(audio);
        // Chapters come 20 per page: 20, then 40, then 45 because the last page is short, and a
        // further load adds nothing.
        assertEquals(20, list.getAdapter().getItemCount());
        // For u1, row 1 is a free preview (试听) and row 2 is not bought (未购买).
        assertEquals("试听", text(row(list, 1), R.id.chapter_status));
        assertEquals("未购买", text(row(list, 2), R.id.chapter_status));
        pull(audio, false, 40);
        pull(audio, false, 45);
        pull(audio, false, 45);
        // Choosing chapter 45, at index 44, makes it the current chapter and closes the chapter
        // list.
        row(list, 44).findViewById(R.id.layout_chapter_inner_item).performClick();
        assertEquals("第45讲", text(audio.getWindow().getDecorView(), R.id.audio_current_chapter));
        Bitmap screen = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        // Each poll advances the main looper by 100 ms and draws the window, until the chapter
        // list is no longer in the view tree.
        Waiter.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            audio.getWindow().getDecorView().draw(new Canvas(screen));
            return audio.findViewById(R.id.recycler_music) == null;
        });

        // opens at the chosen chapter; pulling down brings every chapter before it, once
        list = openChapters(audio);
        // Reopened, the list starts at the chosen chapter, shown selected; pull-downs then add 20,
        // 20 and 4 earlier chapters: 1, then 21, 41 and 45 rows.
        assertEquals("第45讲", text(row(list, 0), R.id.chapter_title));
        assertTrue(row(list, 0).isSelected());
        pull(audio, true, 21);
        pull(audio, true, 41);
        pull(audio, true, 45);
        for (int i = 0; i < 45; i++) {
            assertEquals("第" + (i + 1) + "讲", text(row(list, i), R.id.chapter_title));
        }
        ((SmartRefreshLayout) audio.findViewById(R.id.srl_dialog_music_list)).autoRefresh();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(45, list.getAdapter().getItemCount());

        // Signed in as u2, the same product's chapters show an empty status.
        signIn("u2");
        AudioProductActivity bought = Robolectric.buildActivity(AudioProductActivity.class, intent).setup().get();
        assertEquals("", text(row(openChapters(bought), 0), R.id.chapter_status));
    }

    @Test
    public void memberBenefitTabWithTheBusinessModule() throws Exception {
        // The SIM is marked absent before MainActivity is built, as in setUp of the app-start
        // test.
        shadowOf((TelephonyManager) app.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BenefitFragment benefit = (BenefitFragment) main.getSupportFragmentManager().findFragmentByTag("tab0");
        Fragment popular = benefit.getChildFragmentManager().getFragments().get(0);
        RecyclerView products = (RecyclerView) popular.getView().findViewById(R.id.rv_level_benefit_product);
        Waiter.waitFor(() -> products.getAdapter().getItemCount() == 10);
        // The first benefit page uses LevelBenefitBBCProductAdapter in this test.
        assertTrue(products.getAdapter() instanceof LevelBenefitBBCProductAdapter);
        assertEquals("商品4", text(row(products, 0), R.id.product_name));
        // A price with a minimum wholesale count shows it in brackets, e.g. 3件起批 for 商品4 from 3; a
        // product with no tiers shows the plain price.
        assertEquals("12.00（3件起批）", text(row(products, 0), R.id.product_price));
        assertEquals("17.00（4件起批）", text(row(products, 1), R.id.product_price));
        assertEquals("22.00", text(row(products, 2), R.id.product_price));
    }
}
