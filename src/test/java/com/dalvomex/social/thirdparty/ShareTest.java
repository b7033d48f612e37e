/*
 * Checks sharing to the WECHAT, WEIBO and QQ platforms, the last one also serving QZone, in two
 * layers. First, per-platform ShareItem wrappers must turn a built ShareItem into the SDK's
 * message object or Bundle, rejecting items that platform cannot carry. Second, share providers
 * must hand the message to the installed app as an intent and turn the app's answer into
 * EventListener calls. Robolectric supplies an activity whose shadow package manager can report an
 * app as installed and whose shadow records started intents. The Heard listener keeps every
 * outcome in order, so tests can check the exact sequence of success, cancel and error reports.
 */
package com.dalvomex.social.thirdparty;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.dalvomex.DalvoMex;
import com.dalvomex.exception.MLException;
import com.dalvomex.social.EventListener;
import com.dalvomex.social.HermsException;
import com.dalvomex.social.MLHermes;
import com.dalvomex.social.entity.MiniProgram;
import com.dalvomex.social.thirdparty.param.QQShareItem;
import com.dalvomex.social.thirdparty.param.QZoneShareItem;
import com.dalvomex.social.thirdparty.param.ShareItem;
import com.dalvomex.social.thirdparty.param.SinaWeiboShareItem;
import com.dalvomex.social.thirdparty.param.WechatShareItem;
import com.dalvomex.social.thirdparty.platform.Platform;
import com.dalvomex.social.thirdparty.share.QQShareProvider;
import com.dalvomex.social.thirdparty.share.QZoneShareProvider;
import com.dalvomex.social.thirdparty.share.WechatShareProvider;
import com.dalvomex.social.thirdparty.share.WeiboShareProvider;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.tencent.connect.common.Constants;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private Activity activity;
    private String imagePath;

    /** The outcomes a listener heard, in order: "success", "cancel" or the error's message. */
    static class Heard implements EventListener {
        /**
         * Keeps duplicates and call order; tests index into it by position, so one extra callback
         * would shift every later index.
         */
        final List<String> outcomes = new ArrayList<String>();
        /**
         * Only the latest error is kept, so code checks refer to the most recent failure.
         */
        HermsException error;

        @Override
        public void onSuccess() {
            outcomes.add("success");
        }

        @Override
        public void onError(HermsException e) {
            error = e;
            outcomes.add(e.getMessage());
        }

        @Override
        public void onCancel() {
            outcomes.add("cancel");
        }
    }

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh activity, so the intents recorded by its shadow start empty.
        DalvoMex.initialize(RuntimeEnvironment.getApplication(), "app", "key", "http://127.0.0.1:1");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The temp file stays empty; tests use only its path as the image to share.
        File image = File.createTempFile("share", ".png");
        imagePath = image.getPath();
    }

    /**
     * Adds a bare PackageInfo to the shadow package manager so that a provider's installation
     * check finds the app.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    /**
     * A small 8 by 8 ARGB bitmap that gives the wrappers something to turn into thumbnail or cover
     * bytes.
     */
    private static Bitmap thumb() {
        return Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void platformsComeFromResources() {
        // The app id comes from the configured resources; no secret is configured, so getAppSecret
        // returns null.
        Platform wechat = MLHermes.getPlatform(Platform.Type.WECHAT);
        assertEquals("wx0000000000000000", wechat.getAppId());
        assertNull(wechat.getAppSecret());
    }

    @Test
    public void wechatRequests() throws Exception {
        // Text alone becomes a WXTextObject, and without shareTimeLine the scene is the chat
        // session.
        SendMessageToWX.Req text = new WechatShareItem(ShareItem.newBuilder().text("hi").createShareItem()).asMessage();
        assertEquals("hi", ((WXTextObject) text.message.mediaObject).text);
        assertEquals(SendMessageToWX.Req.WXSceneSession, text.scene);

        // An action URL becomes a web page, and shareTimeLine switches the scene to the timeline.
        ShareItem page = ShareItem.newBuilder().actionUrl("https://example.org/a").bitmap(thumb()).shareTimeLine(true)
                .createShareItem();
        SendMessageToWX.Req web = new WechatShareItem(page).asMessage();
        assertEquals("https://example.org/a", ((WXWebpageObject) web.message.mediaObject).webpageUrl);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, web.scene);
        // The bitmap is turned into thumbnail bytes, but the caller's bitmap must not be recycled
        // along the way.
        assertTrue(web.message.thumbData.length > 0);
        assertFalse(page.bitmap.isRecycled());

        // An audio URL becomes a music object holding that URL.
        SendMessageToWX.Req music = new WechatShareItem(ShareItem.newBuilder().audioUrl("http://m/s.mp3").createShareItem()).asMessage();
        assertEquals("http://m/s.mp3", ((WXMusicObject) music.message.mediaObject).musicUrl);
        try {
            // A video URL that is not http makes asMessage throw MLException.
            new WechatShareItem(ShareItem.newBuilder().videoUrl("ftp://v").createShareItem()).asMessage();
            fail("a video that is not http");
        } catch (MLException expected) {
        }

        // Setting miniProgram makes the message a mini program object that carries the userName
        // and path given here.
        ShareItem mini = ShareItem.newBuilder().actionUrl("https://example.org/p").createShareItem();
        mini.miniProgram = new MiniProgram();
        mini.miniProgram.userName = "gh_1";
        mini.miniProgram.path = "/pages/p";
        WXMiniProgramObject program = (WXMiniProgramObject) new WechatShareItem(mini).asMessage().message.mediaObject;
        assertEquals("gh_1", program.userName);
        assertEquals("/pages/p", program.path);
    }

    @Test
    public void weiboRequests() throws Exception {
        // Text and an image path both go into one multi-message, the path unchanged.
        WeiboMultiMessage message = new SinaWeiboShareItem(ShareItem.newBuilder().text("look").imagePath(imagePath)
                .createShareItem()).asMessage();
        assertEquals("look", message.textObject.text);
        assertEquals(imagePath, message.imageObject.imagePath);
        try {
            // A web page needs a bitmap for its cover, so an action URL alone makes asMessage
            // throw.
            new SinaWeiboShareItem(ShareItem.newBuilder().actionUrl("https://example.org").createShareItem()).asMessage();
            fail("a web page without its cover");
        } catch (MLException expected) {
        }
        // With the bitmap added, the same action URL becomes a WebpageObject.
        WeiboMultiMessage web = new SinaWeiboShareItem(ShareItem.newBuilder().actionUrl("https://example.org")
                .bitmap(thumb()).createShareItem()).asMessage();
        assertEquals("https://example.org", ((WebpageObject) web.mediaObject).actionUrl);
    }

    @Test
    public void qqAndQzoneRequests() throws Exception {
        // For QQ, an item built from an image path yields req_type 5. Text, image URL and action
        // URL together yield 1, with the image URL passed through. An audio URL yields 2.
        assertEquals(5, new QQShareItem(imagePath).asMessage().getInt("req_type"));
        Bundle mixed = new QQShareItem(ShareItem.newBuilder().text("t").imageUrl("http://i/1.png")
                .actionUrl("https://example.org").createShareItem()).asMessage();
        assertEquals(1, mixed.getInt("req_type"));
        assertEquals("http://i/1.png", mixed.getString("imageUrl"));
        assertEquals(2, new QQShareItem(ShareItem.newBuilder().audioUrl("http://m/s.mp3").createShareItem())
                .asMessage().getInt("req_type"));

        // For QZone, an action URL with a local image yields 1 with the path as the first imageUrl
        // entry. A video path yields 4, and a description alone yields 3.
        Bundle page = new QZoneShareItem(ShareItem.newBuilder().actionUrl("https://example.org").imagePath(imagePath)
                .createShareItem()).asMessage();
        assertEquals(1, page.getInt("req_type"));
        assertEquals(imagePath, page.getStringArrayList("imageUrl").get(0));
        assertEquals(4, new QZoneShareItem(ShareItem.newBuilder().videoUrl(imagePath).createShareItem())
                .asMessage().getInt("req_type"));
        assertEquals(3, new QZoneShareItem(ShareItem.newBuilder().description("d").createShareItem())
                .asMessage().getInt("req_type"));
    }

    @Test
    public void wechatReportsTheMissingAppAndItsAnswers() {
        // No WeChat package is installed here, and each of the two share calls adds one outcome,
        // so the second is the missing-app error and the onResp answers land at indexes 2 to 4.
        WechatShareProvider provider = new WechatShareProvider(activity, MLHermes.getPlatform(Platform.Type.WECHAT));
        Heard heard = new Heard();
        provider.shareImage(imagePath, heard);
        provider.shareImageWithCircle(imagePath, heard);
        assertEquals("The WECHAT app is not installed.", heard.outcomes.get(1));

        // One Resp is reused with three codes: ERR_OK maps to success, ERR_USER_CANCEL to cancel,
        // and ERR_SENT_FAILED to an error carrying that code.
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        provider.onResp(resp);
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        provider.onResp(resp);
        resp.errCode = BaseResp.ErrCode.ERR_SENT_FAILED;
        provider.onResp(resp);
        assertEquals("success", heard.outcomes.get(2));
        assertEquals("cancel", heard.outcomes.get(3));
        assertEquals(BaseResp.ErrCode.ERR_SENT_FAILED, heard.error.getCode());
    }

    @Test
    public void weiboHandsTheMessageToItsAppAndReadsTheAnswer() {
        // Before the Weibo package is installed, sharing reports the missing-app message as its
        // first outcome.
        Heard missing = new Heard();
        new WeiboShareProvider(activity, MLHermes.getPlatform(Platform.Type.WEIBO))
                .shareItem(ShareItem.newBuilder().text("hi").createShareItem(), missing);
        assertEquals("The WEIBO app is not installed.", missing.outcomes.get(0));

        // A new provider is built after install, and it starts an intent aimed at that package
        // with the text in a message extra.
        install("com.sina.weibo");
        WeiboShareProvider provider = new WeiboShareProvider(activity, MLHermes.getPlatform(Platform.Type.WEIBO));
        Heard heard = new Heard();
        provider.shareItem(ShareItem.newBuilder().text("hi").createShareItem(), heard);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.sina.weibo", sent.getPackage());
        assertEquals("hi", sent.getStringExtra("_weibo_message_text"));
        // The app's answer arrives through onNewIntent, and a resp error code of 0 is reported as
        // success.
        provider.onNewIntent(new Intent().putExtra("_weibo_resp_errcode", 0));
        assertEquals("success", heard.outcomes.get(0));
    }

    @Test
    public void qqAndQzoneHandTheRequestToTheAppAndReadTheResult() {
        // The QQ package is installed once and serves both the QQ and the QZone provider.
        install("com.tencent.mobileqq");
        QQShareProvider qq = new QQShareProvider(activity, MLHermes.getPlatform(Platform.Type.QQ));
        Heard heard = new Heard();
        qq.shareImage(imagePath, heard);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(5, sent.getIntExtra("req_type", 0));
        // Three results in turn: RESULT_OK without error extras is success, RESULT_OK with
        // error_code 7 is an error carrying 7, and RESULT_CANCELED with null data is a cancel.
        qq.onActivityResult(Constants.REQUEST_QQ_SHARE, Activity.RESULT_OK, new Intent());
        qq.onActivityResult(Constants.REQUEST_QQ_SHARE, Activity.RESULT_OK,
                new Intent().putExtra("error_code", 7).putExtra("error_message", "refused"));
        qq.onActivityResult(Constants.REQUEST_QQ_SHARE, Activity.RESULT_CANCELED, null);
        assertEquals("success", heard.outcomes.get(0));
        assertEquals(7, heard.error.getCode());
        assertEquals("cancel", heard.outcomes.get(2));

        // QZone is built from the QQ platform: a description-only item goes out with the PUBLISH
        // action, and an image goes out with the SHARE action and its path as the first imageUrl
        // entry.
        QZoneShareProvider qzone = new QZoneShareProvider(activity, MLHermes.getPlatform(Platform.Type.QQ));
        qzone.shareItem(ShareItem.newBuilder().description("just words").createShareItem(), heard);
        assertEquals("com.tencent.mobileqq.action.PUBLISH_TO_QZONE", shadowOf(activity).getNextStartedActivity().getAction());
        qzone.shareImage(imagePath, heard);
        Intent picture = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mobileqq.action.SHARE_TO_QZONE", picture.getAction());
        assertEquals(imagePath, picture.getStringArrayListExtra("imageUrl").get(0));

        Heard invalid = new Heard();
        // An audio URL with the file scheme fails the provider's check, and its error message is
        // the first outcome heard.
        qq.shareItem(ShareItem.newBuilder().audioUrl("file:///s.mp3").createShareItem(), invalid);
        assertEquals("音乐地址不合法！", invalid.outcomes.get(0));
    }
}
