/*
 * Robolectric tests of the module's helpers, each checked on its own: member menu config, the
 * custom-attribute order form, geometry, the address database, prices, message timestamps and
 * blocked posts, click throttling, pattern checks, text fallbacks, the status bar, reserve links
 * and Umeng analytics logging. setUp saves a login for user u1 with a level-2 member holding 300
 * points before each test, and several results rest on it: the member discount, which form rows
 * appear, the per-user block list and the userId in the sign-up event.
 */
package com.ixdelin.mobile.module.common;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.amap.api.maps2d.model.LatLng;
import com.google.gson.Gson;
import com.ixdelin.mobile.module.common.analytics.EventTracker;
import com.ixdelin.mobile.module.common.analytics.UmengAnalytics;
import com.ixdelin.mobile.module.common.models.DistScope;
import com.ixdelin.mobile.module.common.models.MemberMenuItem;
import com.ixdelin.mobile.module.common.models.ProductOrderCustomAttr;
import com.ixdelin.mobile.module.common.statusbar.StatusBarHelper;
import com.ixdelin.mobile.module.common.util.AccountManager;
import com.ixdelin.mobile.module.common.util.CustomAttrViewManager;
import com.ixdelin.mobile.module.common.util.DatabaseHelper;
import com.ixdelin.mobile.module.common.util.GeoUtils;
import com.ixdelin.mobile.module.common.util.MemberMenuConfig;
import com.ixdelin.mobile.module.common.util.MessageTimestamps;
import com.ixdelin.mobile.module.common.util.PatternUtils;
import com.ixdelin.mobile.module.common.util.PriceUtils;
import com.ixdelin.mobile.module.common.util.ReserveNavigator;
import com.ixdelin.mobile.module.common.util.SeenKeys;
import com.ixdelin.mobile.module.common.util.ShieldPrefs;
import com.ixdelin.mobile.module.common.util.TextFallbacks;
import com.ixdelin.mobile.module.common.util.ThrottledClickListener;
import com.ixdelin.mobile.module.common.util.WheelItemComparator;
import com.ixdelin.mobile.module.common.widget.wheel.model.WheelItem;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Member level 2 saved here is the level applyLevelDiscount looks up below.
        AccountManager.getInstance().saveLoginInfo(app, new JSONObject(
                "{\"userId\":\"u1\",\"sessionToken\":\"t\",\"member\":{\"id\":\"m1\",\"level\":{\"id\":2},\"integral\":300}}"));
    }

    /**
     * Parses a JSON array of attributes with Gson and wraps it as a fixed-size list.
     */
    private static List<ProductOrderCustomAttr> attrs(String json) {
        return Arrays.asList(new Gson().fromJson(json, ProductOrderCustomAttr[].class));
    }

    @Test
    public void memberMenuFromRawConfig() {
        // The raw config must give three entries: the second a split voucher page, the third
        // blacklisting level 0.
        List<MemberMenuItem> menu = MemberMenuConfig.loadMemberMenu(app);
        assertEquals(3, menu.size());
        assertEquals("voucher", menu.get(1).getPage());
        assertTrue(menu.get(1).isSplit());
        assertEquals(Collections.singletonList(0), menu.get(2).getLevelBlackName());
        assertTrue(MemberMenuConfig.isVoucherEnabled());
        assertFalse(MemberMenuConfig.isMVoucherEnabled());
    }

    @Test
    public void customAttrFormBuildsValidatesAndCollects() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomAttrViewManager manager = new CustomAttrViewManager(activity);
        LinearLayout container = new LinearLayout(activity);
        manager.setAttrViews(container, attrs("["
                + "{\"key\":\"name\",\"name\":\"姓名\",\"type\":1,\"required\":true},"
                + "{\"key\":\"size\",\"name\":\"尺码\",\"type\":3,\"options\":[\"S\",\"M\"]},"
                + "{\"key\":\"extras\",\"name\":\"加料\",\"type\":2,\"options\":[\"糖\",\"奶\"]},"
                + "{\"key\":\"hidden\",\"name\":\"隐藏\",\"type\":1,\"notVisibleMemberLevels\":[\"2\"]},"
                + "{\"key\":\"console\",\"name\":\"备注\",\"type\":1,\"onlyConsoleFillInSwitch\":true,\"userVisible\":1,\"value\":[\"x\"]}"
                + "]"), 0, true, false);
        // Five attributes give four rows for this member, one left out; the rows for name, size
        // and extras are children 0 to 2, each holding its input as child 1.
        assertEquals(4, container.getChildCount());

        // The required name is still empty, so validation fails and the toast names that field.
        assertFalse(manager.validateAttrs(activity));
        assertEquals("请填写姓名", ShadowToast.getTextOfLatestToast());
        ((EditText) ((LinearLayout) container.getChildAt(0)).getChildAt(1)).setText(" Ann ");
        // Size options become radio buttons and extras become check boxes, in the order of their
        // options.
        LinearLayout sizes = (LinearLayout) ((LinearLayout) container.getChildAt(1)).getChildAt(1);
        ((RadioButton) sizes.getChildAt(1)).setChecked(true);
        LinearLayout extras = (LinearLayout) ((LinearLayout) container.getChildAt(2)).getChildAt(1);
        ((CheckBox) extras.getChildAt(0)).setChecked(true);
        ((CheckBox) extras.getChildAt(1)).setChecked(true);
        assertTrue(manager.validateAttrs(activity));

        // A single choice comes back as the bare value, while text and multi-choice fields come
        // back as JSON arrays; the name is trimmed, so " Ann " becomes ["Ann"], and the console
        // field keeps its preset value.
        Map<String, String> values = manager.collectAttrValues();
        assertEquals("M", values.get("size"));
        assertEquals("[\"Ann\"]", values.get("name"));
        assertEquals("[\"糖\",\"奶\"]", values.get("extras"));
        assertEquals("[\"x\"]", values.get("console"));
    }

    @Test
    public void geoHelpers() {
        // Vertices run in order round a 10 by 10 square; (5,5) lies inside it, (15,5) to its
        // right, outside.
        List<DistScope> square = Arrays.asList(new DistScope(0, 0), new DistScope(10, 0), new DistScope(10, 10), new DistScope(0, 10));
        assertTrue(GeoUtils.isInsidePolygon(new DistScope(5, 5), square));
        assertFalse(GeoUtils.isInsidePolygon(new DistScope(15, 5), square));
        LatLng tiananmen = new LatLng(39.9087, 116.3975);
        // The second point is 0.0013 degrees of latitude further north, about 145 m, so within 500
        // m; the third is hundreds of kilometres away.
        assertTrue(GeoUtils.isWithinDistance(tiananmen, new LatLng(39.9100, 116.3975), 500));
        assertFalse(GeoUtils.isWithinDistance(tiananmen, new LatLng(31.2304, 121.4737), 500));
        // The address style is expected to be off for this app.
        assertFalse(GeoUtils.isAddressStyleEnabled(app));
    }

    @Test
    public void addressTablesNumberTheirRowsAndNamesSortByPinyin() {
        // DatabaseHelper must create t_address_province, as rows are inserted straight away.
        SQLiteDatabase db = new DatabaseHelper(app, "address.db").getWritableDatabase();
        for (String name : new String[] {"浙江省", "北京市"}) {
            ContentValues row = new ContentValues();
            row.put("code", name.equals("北京市") ? "110000" : "330000");
            row.put("name", name);
            db.insert("t_address_province", null, row);
        }
        // Ids come from the table: rows are numbered 1 and 2 in insertion order, so 浙江省 gets 1 and
        // 北京市 gets 2.
        Cursor cursor = db.rawQuery("SELECT id, name FROM t_address_province ORDER BY id", null);
        List<WheelItem> items = new ArrayList<WheelItem>();
        while (cursor.moveToNext()) {
            assertEquals(items.size() + 1, cursor.getInt(0));
            items.add(new WheelItem(null, cursor.getString(1)));
        }
        cursor.close();
        items.add(new WheelItem(null, "安徽省"));
        // WheelItemComparator orders by pinyin: an (安徽) before bei (北京) before zhe (浙江), not by
        // insertion order.
        Collections.sort(items, new WheelItemComparator());
        assertEquals("安徽省", items.get(0).name);
        assertEquals("北京市", items.get(1).name);
        assertEquals("浙江省", items.get(2).name);
    }

    @Test
    public void pricesAndMemberDiscount() {
        // Prices are in cents: 1234 becomes 12.34.
        assertEquals("12.34", PriceUtils.formatPrice(1234));
        Map<String, Float> levels = new HashMap<String, Float>();
        levels.put("2", 85f);
        // The map is keyed by member level id and holds a percentage; u1 is level 2, so 1000 × 85
        // / 100 gives 850.
        assertEquals(850, PriceUtils.applyLevelDiscount(app, levels, 1000));
        levels.clear();
        levels.put("3", 50f);
        // A map without the member's level leaves the price as it is.
        assertEquals(1000, PriceUtils.applyLevelDiscount(app, levels, 1000));
    }

    @Test
    public void imTimestampsAndBlockList() throws Exception {
        // With no stored timestamp for c1 no message counts as newer; after 100 is saved, only a
        // later one does.
        assertFalse(MessageTimestamps.isNewerMessage(app, "c1", 100));
        MessageTimestamps.saveMessageTs(app, "c1", 100);
        assertTrue(MessageTimestamps.isNewerMessage(app, "c1", 101));
        assertFalse(MessageTimestamps.isNewerMessage(app, "c1", 100));
        MessageTimestamps.setSupportRecentTs(app, true);
        assertTrue(MessageTimestamps.isSupportRecentTs(app));
        // Turning on support for recent timestamps does not by itself make isRecentTs true.
        assertFalse(MessageTimestamps.isRecentTs(app));

        ShieldPrefs.setShielded(app, "post-1", true);
        ShieldPrefs.setShielded(app, "post-2", true);
        // Unshielding post-1 removes it, leaving only post-2.
        ShieldPrefs.setShielded(app, "post-1", false);
        assertEquals(Collections.singletonList("post-2"), ShieldPrefs.getShieldedKeys(app));
        AccountManager.getInstance().saveLoginInfo(app, new JSONObject("{\"userId\":\"u2\",\"sessionToken\":\"t2\"}"));
        // The list is kept per user: after switching to u2, who has none, the result is null
        // rather than an empty list.
        assertNull(ShieldPrefs.getShieldedKeys(app));
    }

    @Test
    public void smallHelpers() {
        final int[] clicks = {0};
        ThrottledClickListener listener = new ThrottledClickListener() {
            @Override
            public void onSingleClick(View view) {
                clicks[0]++;
            }
        };
        // Two clicks with no time between them reach onSingleClick once.
        listener.onClick(null);
        listener.onClick(null);
        assertEquals(1, clicks[0]);

        assertTrue(PatternUtils.isDigits("0123"));
        assertFalse(PatternUtils.isLetters("ab1"));
        // isAlphanumeric accepts the letter and digit mix that isLetters rejects; the phone check
        // takes this 11-digit number.
        assertTrue(PatternUtils.isAlphanumeric("ab1"));
        assertTrue(PatternUtils.isPhoneNumber("13800000000"));

        // markLogged returns true only the first time a key is marked.
        assertTrue(SeenKeys.markLogged("k"));
        assertFalse(SeenKeys.markLogged("k"));
        assertTrue(SeenKeys.isLogged("k"));
    }

    @Test
    public void textFallbacksAndStatusBar() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView text = new TextView(activity);
        // The boolean resource decides which string is used; for this one the text ends up empty.
        TextFallbacks.setTextOrDefault(activity, text, R.bool.sms_captcha_login, R.string.dialog_cancel, R.string.dialog_confirm);
        assertEquals("", text.getText().toString());
        TextFallbacks.setTextOrDefault(activity, text, R.bool.hidden_nav_title_more, R.string.activity_main_tab_more,
                R.string.activity_main_nav_more);
        assertEquals("更多", text.getText().toString());
        // Built on the app theme so the Toolbar finds the attributes it reads.
        Toolbar toolbar = new Toolbar(new android.view.ContextThemeWrapper(activity, R.style.AppTheme));
        TextFallbacks.setToolbarTitleOrDefault(activity, toolbar, R.bool.hidden_nav_title_more, R.string.dialog_cancel, R.string.dialog_confirm);
        assertEquals(activity.getString(R.string.dialog_confirm), toolbar.getTitle());

        // true sets the light status bar flag on the decor view and false clears it; only that bit
        // is compared.
        StatusBarHelper.setStatusBarStyle(activity, true);
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
        StatusBarHelper.setStatusBarStyle(activity, false);
        assertEquals(0, activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    @Test
    public void reserveLinks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Arguments map to extras: the first to id, the second to mallId, the third to
        // reserveItem, sent as a goto action on the reserve detail link.
        ReserveNavigator.openReserveDetailWithItem(activity, "r1", "mall1", "item-7");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("ixdelin.action.goto", intent.getAction());
        assertEquals("zxd://module.reserve.detail", intent.getDataString());
        assertEquals("mall1", intent.getStringExtra("mallId"));
        assertEquals("item-7", intent.getStringExtra("reserveItem"));
        assertEquals("r1", intent.getStringExtra("id"));
    }

    @Test
    public void umengStartPagesAndEventsReachAnalytics() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Clearing the log first keeps earlier output out of the Umeng list, so index 6 is the
        // sign-up event.
        ShadowLog.clear();
        UmengAnalytics.init(activity);
        UmengAnalytics.onResume(activity);
        UmengAnalytics.onPause(activity);
        EventTracker.trackSignUp(activity, "13800000000");
        List<String> calls = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Umeng")) {
            // Only the first word of each log line, the call's name, is compared.
            calls.add(item.msg.split(" ")[0]);
        }
        assertEquals(Arrays.asList("init", "setCatchUncaughtExceptions", "setSessionContinueMillis",
                "setPageCollectionMode", "onResume", "onPause", "onEventObject"), calls);
        String event = ShadowLog.getLogsForTag("Umeng").get(6).msg;
        // The event carries the signed-in userId from setUp and the phone number passed in.
        assertTrue(event, event.startsWith("onEventObject SignUp") && event.contains("userId=u1") && event.contains("tel=13800000000"));
    }
}
