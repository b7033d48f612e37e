/*
 * Covers the CMS module under Robolectric: article lists opened by category through ModuleLookup,
 * opening articles by their type, and paying for articles with points. Each test starts its own
 * StubServer and points DalvoMex at it; signIn saves a login with a given point balance, and tests
 * that skip it run signed out. tap clicks a list row and returns the activity it started, or null
 * when a pay or sign-in dialog appeared instead. dialog checks that the latest dialog shows the
 * formatted message, and click presses a button and drains the main looper; balances after paying
 * are read back from AccountManager.
 */
package com.ixdelin.mobile.module.cms;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvomex.DalvoMex;
import com.dalvomex.Waiter;
import com.ixdelin.mobile.module.cms.activities.ArticleListActivity;
import com.ixdelin.mobile.module.cms.activities.ArticleViewActivity;
import com.ixdelin.mobile.module.cms.activities.PicArticleViewActivity;
import com.ixdelin.mobile.module.cms.activities.VideoArticleViewActivity;
import com.ixdelin.mobile.module.cms.pay.ArticlePayController;
import com.ixdelin.mobile.module.common.util.AccountManager;
import com.ixdelin.mobile.module.common.util.ModuleLookup;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CmsTest {
    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(StubServer.DEFAULT_REST_PORT);
        app = RuntimeEnvironment.getApplication();
        DalvoMex.initialize(app, "app", "key", server.restUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // as the seed has them: u1 with 300 points, u2 with none
    private void signIn(String userId, int integral) throws Exception {
        // Only the userId, a session token and the member's integral are saved; balances checked
        // after paying start from this integral.
        AccountManager.getInstance().saveLoginInfo(app, new JSONObject().put("userId", userId)
                .put("sessionToken", "token-" + userId).put("member", new JSONObject().put("integral", integral)));
    }

    // the module's screen for the CMS module of this category, once its articles are there
    private ArticleListActivity list(String model) throws Exception {
        // ModuleLookup resolves the CmsModule for the category, and the list screen reads it from
        // the module extra.
        Intent intent = new Intent(app, ArticleListActivity.class).putExtra("module", ModuleLookup.findCmsModule(app, model));
        ArticleListActivity activity = Robolectric.buildActivity(ArticleListActivity.class, intent).setup().get();
        // Rows come from the server, so this waits for at least one.
        Waiter.waitFor(() -> rows(activity).getAdapter().getItemCount() > 0);
        return activity;
    }

    private static RecyclerView rows(Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.recycler_view);
    }

    private static Intent tap(Activity activity, int row) throws Exception {
        // Waits until the row has a view holder before clicking; getNextStartedActivity gives null
        // when the tap only showed a dialog.
        Waiter.waitFor(() -> rows(activity).findViewHolderForAdapterPosition(row) != null);
        rows(activity).findViewHolderForAdapterPosition(row).itemView.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static AlertDialog dialog(int messageId, Object... args) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Formats the string resource with the args, so the check follows the resource text, e.g.
        // cms_pay_message with 100.
        assertEquals(String.format(RuntimeEnvironment.getApplication().getString(messageId), args),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // The idle runs whatever the button posted to the main looper before the test checks
        // results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String content(Activity article) {
        return ((TextView) article.findViewById(R.id.article_content)).getText().toString();
    }

    @Test
    public void freeArticlesOpenByTheirType() throws Exception {
        ArticleListActivity news = list("news");
        Intent text = tap(news, 0);
        assertEquals(ArticleViewActivity.class.getName(), text.getComponent().getClassName());
        // Rows 0 to 2 of news are a text, a picture and a video article, and each opens its own
        // screen with the id and title as extras.
        assertEquals("a1", text.getStringExtra("id"));
        assertEquals("社区新闻", text.getStringExtra("title"));
        Intent pictures = tap(news, 1);
        assertEquals(PicArticleViewActivity.class.getName(), pictures.getComponent().getClassName());
        assertEquals(VideoArticleViewActivity.class.getName(), tap(news, 2).getComponent().getClassName());

        ArticleViewActivity article = open(ArticleViewActivity.class, text);
        Waiter.waitFor(() -> content(article).equals("周六上午九点，社区广场举办义诊。"));
        PicArticleViewActivity album = open(PicArticleViewActivity.class, pictures);
        // The picture article adds one view per image, two here.
        Waiter.waitFor(() -> ((LinearLayout) album.findViewById(R.id.article_images)).getChildCount() == 2);
    }

    @Test
    public void paidArticleOpensOncePaidAndThePointsDrop() throws Exception {
        signIn("u1", 300);
        ArticleListActivity news = list("news");
        // Row 3 is paid: the tap starts nothing and asks to spend 100 points.
        assertNull(tap(news, 3));
        click(dialog(R.string.cms_pay_message, 100L), DialogInterface.BUTTON_POSITIVE);
        Waiter.waitFor(() -> shadowOf(news).peekNextStartedActivity() != null);
        Intent opened = shadowOf(news).getNextStartedActivity();
        assertEquals("a4", opened.getStringExtra("id"));
        // 300 points minus the cost of 100 leaves 200.
        assertEquals("200", AccountManager.getInstance().getIntegral(app));
        assertEquals(String.format(app.getString(R.string.cms_pay_cost_integral), 100L), ShadowToast.getTextOfLatestToast());

        // Clears recorded dialogs, so any dialog seen afterwards comes from opening the article.
        ShadowDialog.reset();
        ArticleViewActivity article = open(ArticleViewActivity.class, opened);
        Waiter.waitFor(() -> content(article).equals("第一课：记账。"));
        assertNull("bought for ever: no pay dialog again", ShadowDialog.getLatestDialog());
    }

    @Test
    public void shortOfPointsShowsThePointsDialog() throws Exception {
        signIn("u2", 0);
        assertNull(tap(list("news"), 3));
        dialog(R.string.point_not_enough_dialog_message);
    }

    @Test
    public void listArticlePaidAgainIsNotChargedOnTheNextTap() throws Exception {
        signIn("u1", 300);
        ArticleListActivity vip = list("vip");
        // vip row 0 asks for 50 points for a range of 30 days.
        assertNull(tap(vip, 0));
        click(dialog(R.string.cms_pay_message_day_range, 50L, "30"), DialogInterface.BUTTON_POSITIVE);
        Waiter.waitFor(() -> shadowOf(vip).getNextStartedActivity() != null);
        // once the list holds the new expiry, a tap opens the article with no pay dialog
        Waiter.waitFor(() -> tap(vip, 0) != null);
    }

    @Test
    public void purchasePastItsValidityIsPaidAgain() throws Exception {
        signIn("u1", 300);
        ArticleViewActivity article = open(ArticleViewActivity.class, new Intent(app, ArticleViewActivity.class).putExtra("id", "a5"));
        // Opening a5 shows the pay dialog at once, since its purchase is past its validity.
        Waiter.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        click(dialog(R.string.cms_pay_message_day_range, 50L, "30"), DialogInterface.BUTTON_POSITIVE);
        Waiter.waitFor(() -> content(article).equals("少油少盐。"));
        // 300 minus 50 leaves 250 points.
        assertEquals("250", AccountManager.getInstance().getIntegral(app));
    }

    @Test
    public void signedOutIsAskedToSignIn() throws Exception {
        ArticleListActivity news = list("news");
        // Signed out, the paid row asks the user to sign in, and confirming opens the login URI.
        assertNull(tap(news, 3));
        click(dialog(R.string.cms_pay_need_sign_in), DialogInterface.BUTTON_POSITIVE);
        assertEquals("zxd://module.account.login", shadowOf(news).getNextStartedActivity().getDataString());
    }

    @Test
    public void openArticleByIdOpensItsTypeOrFallsBackToText() throws Exception {
        // A plain Activity hosts the controller, so no list screen is needed.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ArticlePayController controller = new ArticlePayController(host);
        controller.openArticleById("a3");
        // peek waits without consuming the intent; getNextStartedActivity then takes it, so the
        // next wait sees only the next start.
        Waiter.waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent video = shadowOf(host).getNextStartedActivity();
        // a3 is a video article, so openArticleById starts VideoArticleViewActivity with the id.
        assertEquals(VideoArticleViewActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("a3", video.getStringExtra("id"));
        // An unknown id still opens an article screen, the text view.
        controller.openArticleById("nope");
        Waiter.waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        assertEquals(ArticleViewActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }
}
