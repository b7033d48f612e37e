/*
 * Robolectric tests of in-app marketing against a StubServer holding two campaigns for "Session
 * Start": "shown" with targetPer 100, bottom position and creatives c1 and c2, and "held" with
 * targetPer 0, center position and creative c3. start initializes DalvoMex against the server and
 * sets the activity that dialogs attach to, and the tests then poll for the dialog fragment tagged
 * "ml_in_app_message". What the SDK stored is read back through CampaignDao, and the server's
 * stats show which impressions and clicks were posted.
 */
package com.dalvomex;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;

import com.dalvomex.internal.marketing.Campaign;
import com.dalvomex.internal.marketing.CampaignDao;
import com.dalvomex.internal.marketing.CampaignEntity;
import com.dalvomex.internal.marketing.EventEntity;
import com.dalvomex.internal.marketing.MarketingDbHelper;
import com.dalvomex.internal.marketing.TestMessageListActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.dalvomex.Waiter.waitFor;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MLMarketingTest {
    private StubServer server;
    private Application app;
    private FragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        // Port 0 leaves the port choice to the system; restUrl gives the address that start passes
        // on.
        server = StubServer.start(0);
        server.sdk.putCampaign("app", campaign("shown", 100, "bottom", "c1", "c2"));
        server.sdk.putCampaign("app", campaign("held", 0, "center", "c3"));
        app = RuntimeEnvironment.getApplication();
        // setup() drives the activity to the resumed state so its fragment manager can take the
        // dialog.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void fetchedCampaignsAreRolledOnceAndSessionStartShowsTheTargetingOne() throws Exception {
        start(server.restUrl());
        MarketingDialogFragment dialog = waitForDialog("ml_in_app_message");
        assertEquals("shown", dialog.getMessage().getCampaignId());
        // Besides showing the dialog, the session start records which campaign the event chose,
        // and exactly one impression is posted.
        assertEquals("shown", MLMarketing.findEvent("Session Start").getCampaignId());
        waitFor(() -> server.sdk.stats("shown", "impression").size() == 1);

        Map<String, CampaignEntity> stored = stored();
        // The roll is stored: targetPer 100 gave visibility 1, targetPer 0 gave 2, and the dialog
        // came from the visibility 1 campaign.
        assertEquals(1, stored.get("shown").getVisibility());
        assertEquals(2, stored.get("held").getVisibility());
        String creative = stored.get("shown").getCreativeId();
        // The creative is picked from the campaign's list, so either id passes.
        assertTrue(creative.equals("c1") || creative.equals("c2"));

        // The next start keeps the roll and the creative; a failed fetch keeps what is stored.
        List<Campaign> first = MLMarketing.getCampaigns();
        // Dismissed first so that waitForDialog after the next start cannot be satisfied by this
        // old fragment.
        dialog.dismissAllowingStateLoss();
        start(server.restUrl());
        // getCampaigns returns a different list object after each fetch, so a change of identity
        // marks the second fetch as finished.
        waitFor(() -> MLMarketing.getCampaigns() != first);
        assertEquals(creative, stored().get("shown").getCreativeId());
        assertEquals(2, stored().get("held").getVisibility());
        waitForDialog("ml_in_app_message");

        // With the server gone the fetch fails, yet the stored campaigns still produce the dialog
        // and both rows remain.
        server.stop();
        MLMarketing.dismissCurrentInAppMessage();
        start(server.restUrl());
        assertEquals("shown", waitForDialog("ml_in_app_message").getMessage().getCampaignId());
        assertEquals(2, stored().size());
    }

    @Test
    public void dialogShowsTheCreativeWithItsButtonAndCountsClicks() throws Exception {
        // The location is set before start and the image after it; both still reach the dialog
        // that appears later.
        MLMarketing.setInAppDismissButtonLocation(MLMarketing.InAppMessageDismissButtonLocation.LEFT);
        start(server.restUrl());
        MLMarketing.setInAppMessageDismissButtonImage(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        MarketingDialogFragment dialog = waitForDialog("ml_in_app_message");

        // Bottom gravity comes from the creative's "bottom" position and the width from its 320
        // size in dp: at density 2 that is 640 pixels.
        assertEquals(Gravity.BOTTOM, dialog.getDialog().getWindow().getAttributes().gravity);
        float density = app.getResources().getDisplayMetrics().density;
        assertEquals((int) (320 * density), dialog.getDialog().getWindow().getAttributes().width);
        ViewGroup root = (ViewGroup) dialog.getView();
        WebView webView = (WebView) root.getChildAt(0);
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("http://creatives/"));
        // The 200x100 bitmap is shown 40dp wide, placed top-left for the LEFT location.
        ImageButton button = (ImageButton) root.getChildAt(1);
        assertEquals(Gravity.TOP | Gravity.LEFT, ((FrameLayout.LayoutParams) button.getLayoutParams()).gravity);
        assertEquals((int) (40 * density), ((android.graphics.drawable.BitmapDrawable) button.getDrawable()).getBitmap().getWidth());

        // A link the page tries to load counts as a click: a click stat is posted, an intent with
        // that URL is started from the activity and, once the main looper runs, the dialog is
        // gone.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://shop/item");
        waitFor(() -> server.sdk.stats("shown", "click").size() == 1);
        assertEquals("http://shop/item", shadowOf(activity).getNextStartedActivity().getDataString());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("ml_in_app_message"));

        // With no display activity set, dispatching the same message shows nothing.
        MLMarketing.clearInAppMessageDisplayActivity();
        MLMarketing.dispatchMessage(dialog.getMessage());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("ml_in_app_message"));
    }

    @Test
    public void testModeListsStoredCampaignsAndShowsTheOneTapped() throws Exception {
        start(server.restUrl());
        waitForDialog("ml_in_app_message");
        // openTestMode starts TestMessageListActivity, which is then built from that very intent.
        MLMarketing.openTestMode(activity);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TestMessageListActivity.class.getName(), intent.getComponent().getClassName());

        TestMessageListActivity list = Robolectric.buildActivity(TestMessageListActivity.class, intent).setup().get();
        ListView listView = (ListView) shadowOf(list).getContentView();
        // One row per stored campaign; row order is not fixed, so the test finds the row of "held"
        // before tapping it.
        assertEquals(2, listView.getAdapter().getCount());
        int held = "held".equals(listView.getAdapter().getItem(0)) ? 0 : 1;
        shadowOf(listView).performItemClick(held);
        // Tapping shows the campaign under "ml_test_message" in the list activity, even though
        // "held" lost its roll.
        shadowOf(Looper.getMainLooper()).idle();
        MarketingDialogFragment dialog = (MarketingDialogFragment) list.getSupportFragmentManager()
                .findFragmentByTag("ml_test_message");
        assertEquals("held", dialog.getMessage().getCampaignId());
    }

    @Test
    public void storedLookupsCloseTheirCursors() throws Exception {
        start(server.restUrl());
        waitForDialog("ml_in_app_message");
        stored();
        // ShadowCloseGuard reports resources dropped without being closed; the test fails if one
        // is a cursor opened from a Dao find method, and puts the stack in the failure message.
        for (Throwable open : ShadowCloseGuard.getErrors()) {
            String site = Arrays.toString(open.getStackTrace());
            assertFalse(site, open.getMessage().contains("Cursor") && site.contains("Dao.find"));
        }
    }

    @Test
    public void aCampaignIsKeptForEachEventThatChoseIt() throws Exception {
        start(server.restUrl());
        waitForDialog("ml_in_app_message");
        // saveEvent maps "Purchase" to "shown", and findEvent then answers with that campaign.
        MLMarketing.saveEvent(EventEntity.create(0, "Purchase", "shown"));
        assertEquals("shown", MLMarketing.findEvent("Purchase").getCampaignId());
    }

    private void start(String url) {
        DalvoMex.initialize(app, "app", "key", url);
        // Set after each initialize, so every start in a test has an activity to show on.
        MLMarketing.setInAppMessageDisplayActivity(activity);
    }

    private Map<String, CampaignEntity> stored() {
        Map<String, CampaignEntity> result = new HashMap<String, CampaignEntity>();
        // A fresh helper and DAO read the database the SDK wrote; rows are keyed by objectId, so
        // the map has one entry per campaign.
        for (CampaignEntity entity : new CampaignDao(new MarketingDbHelper(app)).findAll()) {
            result.put(entity.getObjectId(), entity);
        }
        return result;
    }

    private MarketingDialogFragment waitForDialog(String tag) throws Exception {
        // waitFor polls until the tag is found; the fragment is then looked up again and cast.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (MarketingDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static JSONObject campaign(String id, int targetPer, String position, String... creativeIds) throws Exception {
        JSONObject creatives = new JSONObject();
        for (String creativeId : creativeIds) {
            JSONObject size = new JSONObject().put("height", 120).put("width", 320);
            creatives.put(creativeId, new JSONObject()
                    .put("position", position)
                    .put("content", new JSONObject()
                            .put("phone", new JSONObject().put("url", "http://creatives/" + creativeId))
                            .put("tablet", new JSONObject().put("url", "http://creatives/" + creativeId + "/tablet")))
                    .put("size", new JSONObject().put("phone", size).put("tablet", size)));
        }
        return new JSONObject().put("objectId", id).put("title", id).put("status", "1")
                .put("targetPer", targetPer).put("start", 0).put("end", 0)
                .put("targetEvent", new JSONArray().put("Session Start"))
                .put("creativeList", creatives);
    }
}
