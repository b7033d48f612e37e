/*
 * Drives the web page screen and its JavaScript bridge under Robolectric, checking what each
 * bridge call starts and what script comes back to the page. Each test starts from one
 * WebViewActivity whose page holds a WebView, the bridge registered on it, and a file-chooser
 * client. Bridge methods either start another activity (read back through the shadow's
 * started-intent queue) or post a `javascript:` URL to the WebView, which only shows up after the
 * main looper is idled. Results are fed in through `receiveResult`/`callOnActivityResult`, so a
 * launch must be taken from the queue before its result can be answered.
 */
package com.ixdelin.mobile.module.common;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ListView;

import com.dalvomex.DalvoMex;
import com.ixdelin.mobile.module.common.activities.ImageSlideViewerActivity;
import com.ixdelin.mobile.module.common.activities.PayActivity;
import com.ixdelin.mobile.module.common.activities.ScannerActivity;
import com.ixdelin.mobile.module.common.activities.StoreMapActivity;
import com.ixdelin.mobile.module.common.activities.VideoPlayFullScreenActivity;
import com.ixdelin.mobile.module.common.activities.VideoPlayerActivity;
import com.ixdelin.mobile.module.common.activities.WebViewActivity;
import com.ixdelin.mobile.module.common.jsbridge.WebViewBridge;
import com.ixdelin.mobile.module.common.multi_image_selector.MultiImageSelectorActivity;
import com.ixdelin.mobile.module.common.util.AccountManager;
import com.ixdelin.mobile.module.common.util.FileChooserClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Every test gets a fresh application and activity from the Robolectric runner, so state such as
 * granted permissions, installed packages and the account does not carry over.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {
    private Application app;
    private ActivityController<WebViewActivity> controller;
    private WebViewActivity activity;
    /**
     * Taken from the page inside the activity rather than built directly, so tests exercise the
     * same instance the WebView calls.
     */
    private WebViewBridge bridge;
    /**
     * Shadow of the page's WebView; the tests read the last loaded URL, the last evaluated script
     * and the reload count from it.
     */
    private ShadowWebView web;

    /**
     * `setup()` takes the activity through create, start and resume, so the page has already
     * loaded the URL from the `intent_key_url` extra when a test begins.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        DalvoMex.initialize(app, "app", "key", "http://127.0.0.1:1");
        controller = Robolectric.buildActivity(WebViewActivity.class, new Intent(app, WebViewActivity.class)
                .putExtra("intent_key_url", "http://127.0.0.1:8480/maxh5/zxd/page").putExtra("intent_key_title", "Page"))
                .setup();
        activity = controller.get();
        bridge = activity.getPage().getBridge();
        web = shadowOf((WebView) activity.getPage().getView());
    }

    /**
     * Runs tasks posted to the main looper; needed after results and bridge calls whose script
     * reaches the WebView through a post rather than directly.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Pops the next activity launched for a result; each call consumes one entry, so tests take
     * them in the order they were started.
     */
    private ShadowActivity.IntentForResult nextForResult() {
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void opensThePageWithTheBridgeAndTheChooser() {
        // The URL from the intent extra is loaded as is, and the bridge is registered under the
        // name `android_bridge` that page script uses.
        assertEquals("http://127.0.0.1:8480/maxh5/zxd/page", web.getLastLoadedUrl());
        assertSame(bridge, web.getJavascriptInterface("android_bridge"));
        WebChromeClient chooser = web.getWebChromeClient();
        // A title reported by the page replaces the toolbar title that the `intent_key_title`
        // extra set.
        chooser.onReceivedTitle((WebView) activity.getPage().getView(), "Loaded title");
        assertEquals("Loaded title", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());

        bridge.setNeedRefresh();
        // A refresh flagged through the bridge is applied on the next resume, giving exactly one
        // reload.
        controller.pause().resume();
        assertEquals(1, web.getReloadInvocations());
    }

    @Test
    public void videoAndPictures() {
        bridge.playUrl("http://v/1.mp4");
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("http://v/1.mp4", player.getStringExtra("video_url"));

        // Passing a start position switches to the full-screen player launched for a result; the
        // position it returns (9000) comes back to the page as `videoPosition(9000)`.
        bridge.playUrl("http://v/2.mp4", 4000L);
        ShadowActivity.IntentForResult full = nextForResult();
        assertEquals(VideoPlayFullScreenActivity.class.getName(), full.intent.getComponent().getClassName());
        assertEquals(4000L, full.intent.getLongExtra("intent_key_video_current", 0));
        shadowOf(activity).receiveResult(full.intent, Activity.RESULT_OK,
                new Intent().putExtra("intent_key_video_current", 9000L));
        idle();
        assertEquals("javascript:videoPosition(9000);", web.getLastEvaluatedJavascript());

        // The list is handed on as a string ArrayList extra with the index of the picture to open
        // first (1, the second URL).
        bridge.showPic(new String[] {"http://i/1.png", "http://i/2.png"}, 1);
        Intent pics = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageSlideViewerActivity.class.getName(), pics.getComponent().getClassName());
        assertEquals(Arrays.asList("http://i/1.png", "http://i/2.png"), pics.getStringArrayListExtra("pics"));
        assertEquals(1, pics.getIntExtra("position", 0));
    }

    @Test
    public void recordingHandsTheAudioToThePage() throws Exception {
        // Both permissions are granted up front so recording starts without a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        bridge.startRecord();
        idle();
        // The bridge keeps the recording path in a private field; the test writes three known
        // bytes there in place of real audio so the output is predictable.
        java.lang.reflect.Field path = WebViewBridge.class.getDeclaredField("recordFilePath");
        path.setAccessible(true);
        Files.write(new File((String) path.get(bridge)).toPath(), new byte[] {1, 2, 3});
        bridge.endRecord();
        idle();
        // Bytes 1, 2, 3 encode in base64 as `AQID`, so the page receives the file's contents as an
        // `audio/x-m4a` data URL passed to `getRecord`.
        assertTrue(web.getLastEvaluatedJavascript(), web.getLastEvaluatedJavascript().startsWith("javascript:getRecord(\"data:audio/x-m4a;base64,AQID\","));

        // Cancel comes between start and end; the last script still containing `AQID` means ending
        // a cancelled recording hands no different audio to the page.
        bridge.startRecord();
        bridge.cancelRecord();
        idle();
        bridge.endRecord();
        idle();
        assertTrue(web.getLastEvaluatedJavascript().contains("AQID"));
    }

    @Test
    public void accountScanMapAndPay() {
        // The member id is read from the nested `member.id` of the saved JSON, not from `userId`.
        bridge.saveAccountInfo("{\"userId\":\"u9\",\"sessionToken\":\"t9\",\"member\":{\"id\":\"m9\"}}");
        assertEquals("m9", AccountManager.getInstance().getMemberId(app));

        bridge.scanForResult();
        ShadowActivity.IntentForResult scan = nextForResult();
        assertEquals(ScannerActivity.class.getName(), scan.intent.getComponent().getClassName());
        // A cancelled scan with no data still answers the page, with `scanResult()` and no
        // argument.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals("javascript:scanResult();", web.getLastEvaluatedJavascript());

        // With mode 2 and no map app package installed, only a toast is shown and nothing is
        // started.
        bridge.openMap(2, 39.9, 116.3, "A", 39.8, 116.4, "B");
        assertEquals("请先安装高德地图！", ShadowToast.getTextOfLatestToast());
        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        shadowOf(app.getPackageManager()).installPackage(amap);
        bridge.openMap(2, 39.9, 116.3, "A", 39.8, 116.4, "B");
        // Once the package exists the launched URI carries the second point (39.8, 116.4) as the
        // destination.
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().contains("dlat=39.8&dlon=116.4"));

        // The price stays a long in the intent (990), and the mall id is passed through unchanged.
        bridge.toPayOrder("o1", "B1", 990L, "订单", 16, "mall1", "http://h5/done");
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(990L, pay.getLongExtra("order_price", 0));
        assertEquals("mall1", pay.getStringExtra("mall_id"));

        // Coordinates go to StoreMapActivity as double extras; the zero delta demands exact
        // values.
        bridge.toMap("Store", "1 Main St", 39.9, 116.4);
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(StoreMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(39.9, map.getDoubleExtra("intent_key_latitude", 0), 0);
        assertEquals(116.4, map.getDoubleExtra("intent_key_longitude", 0), 0);
    }

    @Test
    public void locationGoesToThePage() {
        // Location permissions are granted and the network provider is enabled with a known fix,
        // so the bridge can answer from the last known location.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(LocationManager.class);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(31.23);
        location.setLongitude(121.47);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
        bridge.getLocation();
        idle();
        // Latitude comes first, then longitude, as plain decimals.
        assertEquals("javascript:setLocation(31.23,121.47);", web.getLastEvaluatedJavascript());
    }

    @Test
    public void injectsPostersAndPreview() {
        // Both injectors are static and append their markup after the HTML they are given, leaving
        // the original at the front.
        String video = WebViewBridge.injectVideoPoster("<video src=\"v.mp4\"></video>");
        assertTrue(video.startsWith("<video src=\"v.mp4\"></video><style>.videoPoster"));
        assertTrue(video.contains("window.android_bridge.playUrl"));
        String images = WebViewBridge.injectImagePreview("<img src=\"a.png\">");
        assertTrue(images.startsWith("<img src=\"a.png\"><script>"));
        assertTrue(images.contains("window.android_bridge.showPic(j,j.indexOf(this.src))"));
    }

    /**
     * Minimal chooser parameters where only the accept type varies; multiple selection, no
     * capture, and no default intent, so the chooser must build its own launch.
     */
    private static WebChromeClient.FileChooserParams accepting(final String type) {
        return new WebChromeClient.FileChooserParams() {
            @Override
            public int getMode() {
                return MODE_OPEN_MULTIPLE;
            }

            @Override
            public String[] getAcceptTypes() {
                return new String[] {type};
            }

            @Override
            public boolean isCaptureEnabled() {
                return false;
            }

            @Override
            public CharSequence getTitle() {
                return null;
            }

            @Override
            public String getFilenameHint() {
                return null;
            }

            @Override
            public Intent createIntent() {
                return null;
            }
        };
    }

    @Test
    public void fileChooserPicksImagesVideosAndFiles() {
        // The chooser is taken from the page so the launches it makes go through this activity.
        FileChooserClient chooser = activity.getPage().getChooser();
        WebView view = (WebView) activity.getPage().getView();
        final List<Uri[]> chosen = new ArrayList<Uri[]>();
        // Each callback invocation is recorded in order; a null entry stands for a delivered
        // "nothing chosen".
        ValueCallback<Uri[]> callback = chosen::add;
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);

        // Image types open the multi-image selector with `select_video` false; video types open it
        // with `select_video` true.
        chooser.onShowFileChooser(view, callback, accepting("image/*"));
        ShadowActivity.IntentForResult images = nextForResult();
        assertEquals(MultiImageSelectorActivity.class.getName(), images.intent.getComponent().getClassName());
        assertEquals(false, images.intent.getBooleanExtra("select_video", true));
        chooser.onShowFileChooser(view, callback, accepting("video/*"));
        assertEquals(true, nextForResult().intent.getBooleanExtra("select_video", false));

        // Any other type falls back to a system GET_CONTENT picker.
        chooser.onShowFileChooser(view, callback, accepting("application/pdf"));
        ShadowActivity.IntentForResult file = nextForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, file.intent.getAction());
        Uri picked = Uri.parse("content://docs/1");
        shadowOf(activity).receiveResult(file.intent, Activity.RESULT_OK, new Intent().setData(picked));
        idle();
        // The image and video launches above never received results, so the first recorded
        // callback is the document pick, delivered as a one-element array.
        assertArrayEquals(new Uri[] {picked}, chosen.get(0));

        chooser.onShowFileChooser(view, callback, accepting("image/*"));
        ShadowActivity.IntentForResult cancelled = nextForResult();
        shadowOf(activity).receiveResult(cancelled.intent, Activity.RESULT_CANCELED, null);
        idle();
        // A cancelled selection still calls the callback, with null, so the WebView is not left
        // waiting.
        assertNull(chosen.get(1));
    }

    /**
     * No permissions are granted here, so opening the chooser goes through a permission request
     * fragment added to the page.
     */
    @Test
    public void refusedPermissionOpensTheAppSettings() {
        FileChooserClient chooser = activity.getPage().getChooser();
        final List<Uri[]> chosen = new ArrayList<Uri[]>();
        chooser.onShowFileChooser((WebView) activity.getPage().getView(), chosen::add, accepting("image/*"));
        Fragment request = activity.getPage().getChildFragmentManager().findFragmentByTag("RxPermissionsStandIn");
        // Denying the camera sends the user to this app's details screen in system settings.
        request.onRequestPermissionsResult(42, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_DENIED});
        idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        // The pending callback is answered exactly once, with null.
        assertEquals(1, chosen.size());
        assertNull(chosen.get(0));
    }

    /**
     * The selector is opened with the camera entry shown; clicking the first list item takes the
     * camera path.
     */
    @Test
    public void cameraPhotoSurvivesARecreatedSelector() {
        ActivityController<MultiImageSelectorActivity> selector = Robolectric.buildActivity(MultiImageSelectorActivity.class,
                new Intent(app, MultiImageSelectorActivity.class).putExtra("show_camera", true)).setup();
        ViewGroup layout = (ViewGroup) ((ViewGroup) selector.get().findViewById(android.R.id.content)).getChildAt(0);
        ((ListView) layout.getChildAt(0)).performItemClick(null, 0, 0);
        // The activity is recreated before the camera result arrives and the result has no data,
        // so the `.jpg` path in `select_result` can only come from state carried into the new
        // instance.
        MultiImageSelectorActivity again = selector.recreate().get();
        shadowOf(again).callOnActivityResult(100, Activity.RESULT_OK, null);
        assertTrue(shadowOf(again).getResultIntent().getStringArrayListExtra("select_result").get(0).endsWith(".jpg"));
    }
}
