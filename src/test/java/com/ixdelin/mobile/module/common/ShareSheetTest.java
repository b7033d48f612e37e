/*
 * Robolectric tests of the share sheet that ShareHelper opens on a CommonActivity: which channels
 * it lists, what copying and system sharing send, how platform channels behave with and without
 * their app installed, the product and member posters, and sharing from a web page's bridge. Tests
 * open the sheet with open, lay out its channel list by hand with channels, and read or tap
 * channels by their visible titles.
 */
package com.ixdelin.mobile.module.common;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvomex.DalvoMex;
import com.ixdelin.mobile.module.common.activities.CommonActivity;
import com.ixdelin.mobile.module.common.activities.WebViewActivity;
import com.ixdelin.mobile.module.common.models.ShareContent;
import com.ixdelin.mobile.module.common.util.PriceUtils;
import com.ixdelin.mobile.module.common.util.ShareHelper;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareSheetTest {
    private Application app;
    private CommonActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        DalvoMex.initialize(app, "app", "key", "http://127.0.0.1:1");
        activity = Robolectric.buildActivity(CommonActivity.class).setup().get();
    }

    /**
     * share() shows the sheet by way of the main looper, so the looper is run before the latest
     * dialog is taken.
     */
    private Dialog open(ShareContent content) {
        new ShareHelper(activity, content).share();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private static RecyclerView channels(Dialog sheet) {
        RecyclerView list = (RecyclerView) sheet.findViewById(R.id.rc_share);
        // A RecyclerView makes no child views until measured and laid out; a box 1000 px wide and
        // up to 2000 px high lets every channel be bound so its title can be read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.tv)).getText().toString());
        }
        return titles;
    }

    /**
     * Clicks the first channel with this title and fails the test if none is shown.
     */
    private static void tap(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (title.equals(((TextView) list.getChildAt(i).findViewById(R.id.tv)).getText().toString())) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no channel " + title);
    }

    /**
     * A web page share with circle sharing on; copyToShare decides whether the copy-link channel
     * is listed.
     */
    private static ShareContent page(boolean copyToShare) {
        return new ShareContent.Builder().title("Hello").desc("A page").shareUrl("http://h5/p/1")
                .circleShare(true).copyToShare(copyToShare).build();
    }

    @Test
    public void channelsFollowTheConfiguration() {
        // copyToShare adds the copy-link channel at the end; the others keep their order.
        assertEquals(Arrays.asList("微信好友", "朋友圈", "微博", "QQ", "更多", "复制链接"), titles(channels(open(page(true)))));
        assertEquals(Arrays.asList("微信好友", "朋友圈", "微博", "QQ", "更多"), titles(channels(open(page(false)))));
    }

    @Test
    public void copyLinkAndSystemShare() {
        RecyclerView list = channels(open(page(true)));
        tap(list, "复制链接");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(ClipboardManager.class);
        // The copied text is the title, a space, then the share URL.
        assertEquals("Hello http://h5/p/1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(R.string.activity_share_copy_success), ShadowToast.getTextOfLatestToast());

        tap(channels(open(page(false))), "更多");
        // More starts a system chooser whose wrapped send intent holds the same title and URL
        // text.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Hello http://h5/p/1", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void eachPlatformGoesThroughItsProvider() {
        Dialog sheet = open(page(false));
        tap(channels(sheet), "微信好友");
        // Nothing is installed yet, so the WeChat channel fails.
        assertFalse("WeChat is not installed here: the sheet closes on the error", sheet.isShowing());

        PackageInfo weibo = new PackageInfo();
        weibo.packageName = "com.sina.weibo";
        // Installing a package of this name lets the Weibo channel go further.
        shadowOf(app.getPackageManager()).installPackage(weibo);
        Dialog webPage = open(page(false));
        tap(channels(webPage), "微博");
        assertFalse("a web page to Weibo needs its cover picture", webPage.isShowing());
        // Text-only content needs no picture, so it goes to the Weibo package with the title as
        // message text.
        tap(channels(open(new ShareContent.Builder().title("Just words").build())), "微博");
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.sina.weibo", sent.getPackage());
        assertEquals("Just words", sent.getStringExtra("_weibo_message_text"));
    }

    @Test
    public void pageWithoutPictureSharesTheAppIcon() {
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(app.getPackageManager()).installPackage(qq);
        tap(channels(open(page(false))), "QQ");
        // The page has no picture, yet the QQ intent still carries a local image path.
        assertNotNull(shadowOf(activity).getNextStartedActivity().getStringExtra("imageLocalUrl"));
    }

    @Test
    public void productAndMemberPosters() {
        // A 168 px square QR code supplies the member poster's image.
        Bitmap qr = CodeUtils.createImage("http://h5/m/1", 168, 168, null);
        assertNotNull(qr);
        Dialog sheet = open(new ShareContent.Builder().title("Tea").shareUrl("http://h5/p/2")
                .productPoster(1250, 0, 300).memberPoster(qr).build());
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.share_image).getVisibility());
        // productPoster takes cents: 1250 shows as ¥12.50, and the third argument, 300, as ¥3 with
        // no decimals.
        assertEquals("¥12.50", ((TextView) sheet.findViewById(R.id.share_inner_price)).getText().toString());
        assertEquals("分享赚¥3", ((TextView) sheet.findViewById(R.id.earning_title)).getText().toString());
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.share_member).getVisibility());
        assertTrue(((ImageView) sheet.findViewById(R.id.share_member_qr_code)).getDrawable() != null);
        // normalizePrice drops the trailing zero.
        assertEquals("12.5", PriceUtils.normalizePrice("12.50"));
    }

    @Test
    public void tapBeforeThePosterIsCapturedWaitsUnderOneSpinner() {
        // Tapping right after open reaches the poster before it has been captured.
        Dialog sheet = open(new ShareContent.Builder().title("Tea").shareUrl("http://h5/p/2").productPoster(1250, 0, 0).build());
        tap(channels(sheet), "微信好友");
        // After 1.6 s of main looper time, every dialog shown, the sheet and any spinner included,
        // must be closed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void pageShareOpensTheSheet() {
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(app, WebViewActivity.class).putExtra("intent_key_url", "http://h5/p")).setup().get();
        // The bridge's toShare gets a URL, a null picture, a title and a description, and must
        // open the same share sheet.
        web.getPage().getBridge().toShare("http://h5/p/3", null, "Title", "Desc");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.rc_share));
    }
}
