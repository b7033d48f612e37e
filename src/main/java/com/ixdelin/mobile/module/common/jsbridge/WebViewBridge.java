/*
 * Connects JavaScript running in a WebView to native screens and services, exposing
 * @JavascriptInterface methods for video, image viewing, audio recording, maps, payment, sharing,
 * scanning and location. The two static inject methods append scripts to page HTML, and those
 * scripts call back into playUrl and showPic through window.android_bridge. Audio recording runs
 * across startRecord, endRecord and cancelRecord, which share the recorder, file path and timing
 * fields and touch them only on the UI thread. Results go back to the page through evaluateScript
 * as calls to getRecord(data, duration). The WebView, fragment and location handler must be set
 * through the setters before the methods that use them are called.
 */
package com.ixdelin.mobile.module.common.jsbridge;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.ixdelin.mobile.module.common.AppSession;
import com.ixdelin.mobile.module.common.activities.ImageSlideViewerActivity;
import com.ixdelin.mobile.module.common.activities.PayActivity;
import com.ixdelin.mobile.module.common.activities.ScannerActivity;
import com.ixdelin.mobile.module.common.activities.StoreMapActivity;
import com.ixdelin.mobile.module.common.activities.VideoPlayFullScreenActivity;
import com.ixdelin.mobile.module.common.activities.VideoPlayerActivity;
import com.ixdelin.mobile.module.common.util.ToastUtils;
import com.ixdelin.mobile.module.common.util.NetworkUtils;
import com.ixdelin.mobile.module.common.util.AccountManager;
import com.ixdelin.mobile.module.common.util.ShareHelper;
import com.ixdelin.mobile.module.common.models.ShareContent;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

public class WebViewBridge {

    /**
     * Must be a FragmentActivity for recording and for runOnUiThread; any other context only gets
     * a toast and the work is dropped.
     */
    private Context context;
    private WebView webView;
    private Fragment fragment;
    /**
     * Only ever set to true in this class; nothing here resets it.
     */
    private boolean needRefresh = false;
    /**
     * Read once at construction and used by evaluateScript to choose between loadUrl and
     * evaluateJavascript.
     */
    final int sdkVersion = Build.VERSION.SDK_INT;
    private LocationHandler locationHandler;

    /**
     * Stores only the context; the WebView, fragment and location handler are supplied later
     * through the setters.
     */
    public WebViewBridge(Context context) {
        this.context = context;
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setLocationHandler(LocationHandler locationHandler) {
        this.locationHandler = locationHandler;
    }

    // whether the page asked to be reloaded when it shows again
    public boolean isNeedRefresh() {
        return needRefresh;
    }

    @JavascriptInterface
    public void playUrl(String url, long point) {
        // Opens the full-screen player at the given start point, and the fragment receives the
        // result with request code 12, so setFragment must have been called first.
        Intent intent = new Intent(context, VideoPlayFullScreenActivity.class);
        intent.putExtra("intent_key_video_path", url);
        intent.putExtra("intent_key_video_current", point);
        fragment.startActivityForResult(intent, 12);
    }

    @JavascriptInterface
    public void playUrl(String url) {
        // The one-argument form that the script from injectVideoPoster calls with the tapped
        // video's currentSrc; it is started from the context, so no result comes back.
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra("video_url", url);
        context.startActivity(intent);
    }

    public static String injectVideoPoster(String data) {
        // The script runs at the end of the HTML, so every video element above it already exists;
        // each video is moved into a div sized to the video, with its poster as the background and
        // a centered play icon whose click forwards to the hidden video, and a video click calls
        // playUrl.
        String videoJs = "<style>.videoPoster{position:relative;background-color:#000;background-size:cover;background-position:center;background-repeat:no-repeat;min-height:150px;min-width:300px;margin-bottom:10px}.videoPoster-play{position:absolute;width:100px;height:100px;z-index:99;margin-top:-50px;margin-left:-50px;left:50%;top:50%}.videoPoster-play>svg{width:100px;height:100px;stroke:#EEE;fill:#EEE}</style>" +
                "<script>function vclick(e){window.android_bridge&&window.android_bridge.playUrl(e.target.currentSrc)}!function(){for(var e=window.document.getElementsByTagName(\"video\"),t=0;t<e.length;t++){var i=e[t];i.onclick=vclick;var n=i.parentNode,c=window.document.createElement(\"div\"),o=n.replaceChild(c,i),a=window.document.createElement(\"div\");a.className=\"videoPoster-play\",a.innerHTML='<svg version=\"1.1\" xmlns=\"http://www.w3.org/2000/svg\" width=\"512\" height=\"512\" viewBox=\"0 0 512 512\"><title></title><g id=\"icomoon-ignore\"></g><path d=\"M256 0c-141.385 0-256 114.615-256 256s114.615 256 256 256 256-114.615 256-256-114.615-256-256-256zM256 464c-114.875 0-208-93.125-208-208s93.125-208 208-208 208 93.125 208 208-93.125 208-208 208zM192 144l192 112-192 112z\"></path></svg>',a.v=i,a.onclick=function(){this.v.click()},c.appendChild(o),c.appendChild(a),c.className=\"videoPoster\",c.style.backgroundImage=\"url(\"+i.poster+\")\",c.style.height=i.height+\"px\",c.style.width=i.width+\"px\",i.style.opacity=\"0\"}}();</script>";
        // Appended rather than prepended so the style and script follow the page content.
        return data.concat(videoJs);
    }

    @JavascriptInterface
    public void showPic(String[] urls, int position) {
        Intent intent = new Intent(context, ImageSlideViewerActivity.class);
        // Copied into an ArrayList because putStringArrayListExtra accepts only that type;
        // position is the index of the tapped image within urls.
        ArrayList<String> pics = new ArrayList<>();
        pics.addAll(Arrays.asList(urls));
        intent.putStringArrayListExtra("pics", pics);
        intent.putExtra("position", position);
        context.startActivity(intent);
    }

    @JavascriptInterface
    public void setNeedRefresh() {
        needRefresh = true;
    }

    @SuppressLint("CheckResult")
    @JavascriptInterface
    public void startRecord() {
        if (context instanceof FragmentActivity) {
            FragmentActivity activity = (FragmentActivity) context;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Runtime permission checks apply only from JELLY_BEAN upward; older versions
                    // go straight to recording.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                                || ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // When either permission is missing, this call only asks for them and
                            // returns without recording, so the page must call startRecord again
                            // once they are granted.
                            ToastUtils.log("RxPermissions");

                            RxPermissions rxPermissions = new RxPermissions(activity);
                            rxPermissions.request(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    .subscribe(new Consumer<Boolean>() {
                                        @Override
                                        public void accept(Boolean granted) throws Exception {
                                            ToastUtils.log("accept grant " + granted);
                                            // The page always gets getRecord with empty data here,
                                            // whatever the user chose, and recordDuration still
                                            // holds the last recording's value, for example
                                            // getRecord("",0); before any recording.
                                            String op = "";
                                            String callMethodMessage = "javascript:getRecord("
                                                    .concat("\"").concat(op).concat("\"")
                                                    .concat(",").concat(String.valueOf(recordDuration)).concat(");");
                                            ToastUtils.log("call jsMethod: " + callMethodMessage);
                                            evaluateScript(callMethodMessage);
                                        }
                                    });
                            return;
                        }
                    }
                    // A non-null recorder means a recording is in progress, so a second start is
                    // ignored rather than opening another recorder.
                    if (mediaRecorder != null) {
                        ToastUtils.log("already startRecord");
                        return;
                    }
                    mediaRecorder = new MediaRecorder();

                    // MediaRecorder requires this order: audio source, then output format, then
                    // encoder and output file, then prepare, then start.
                    try {
                        // 设置麦克风声音源
                        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                        // 设置输出文件的格式
                        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                        // The bit rate is given in bits per second.
                        mediaRecorder.setAudioEncodingBitRate(8000);
                        // 设置音频的编码格式
                        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

                        recordFilePath = createRecordFile();
                        // 设置输出路径
                        mediaRecorder.setOutputFile(recordFilePath);
                        mediaRecorder.prepare();
                        // The start time is taken just before start(); endRecord subtracts it to
                        // get the duration.
                        recordStartTime = SystemClock.uptimeMillis();
                        ToastUtils.log("startRecord");
                        ToastUtils.log("mRecordFilePath: " + recordFilePath);
                        mediaRecorder.start();
                    } catch (IllegalStateException e) {
                        ToastUtils.showToast(context, e.getMessage());
                        e.printStackTrace();
                        mediaRecorder.release();
                        mediaRecorder = null;
                    } catch (IOException e) {
                        ToastUtils.showToast(context, e.getMessage());
                        e.printStackTrace();
                        mediaRecorder.release();
                        mediaRecorder = null;
                    }
                }
            });
        } else {
            ToastUtils.showToast(context, "需要传入的 context为 FragmentActivity实例");
        }
    }

    @JavascriptInterface
    public void cancelRecord() {
        // Stops without sending anything to the page, and the recorded file stays on disk.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.log("cancelRecord");
                ToastUtils.log("mMediaRecorder " + mediaRecorder);
                if (mediaRecorder == null) {
                    return;
                }
                try {
                    mediaRecorder.stop();
                    mediaRecorder.release();
                    mediaRecorder = null;
                } catch (RuntimeException e) {
                    ToastUtils.showToast(context, e.getMessage());
                    e.printStackTrace();
                    if (mediaRecorder != null) {
                        mediaRecorder.release();
                        mediaRecorder = null;
                    }
                }
            }
        });
    }

    /**
     * These four fields are shared by startRecord, endRecord and cancelRecord and are read and
     * written only inside runOnUiThread runnables.
     */
    private long recordStartTime = 0L;
    private MediaRecorder mediaRecorder;
    private String recordFilePath;
    private long recordDuration;

    @JavascriptInterface
    public void endRecord() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.log("endRecord");
                ToastUtils.log("mMediaRecorder " + mediaRecorder);
                if (mediaRecorder == null) {
                    return;
                }
                try {
                    // Uptime milliseconds since start, measured before stop; a start at 10000 and
                    // an end at 13500 give 3500.
                    recordDuration = SystemClock.uptimeMillis() - recordStartTime;
                    mediaRecorder.stop();
                    mediaRecorder.release();
                    mediaRecorder = null;
                    // The whole file is read into memory and turned into a data URI. NO_WRAP
                    // Base64 contains no quotes or newlines, so it fits inside the double-quoted
                    // JavaScript argument, giving for example
                    // getRecord("data:audio/x-m4a;base64,...",3500);
                    String fileStr = encodeFileToBase64(recordFilePath);
                    fileStr = "data:audio/x-m4a;base64," + fileStr;
                    String callMethodMessage = "javascript:getRecord("
                            .concat("\"").concat(fileStr).concat("\"")
                            .concat(",").concat(String.valueOf(recordDuration)).concat(");");
                    ToastUtils.log("call jsMethod: " + callMethodMessage);
                    evaluateScript(callMethodMessage);
                } catch (RuntimeException e) {
                    ToastUtils.showToast(context, e.getMessage());
                    e.printStackTrace();
                    if (mediaRecorder != null) {
                        mediaRecorder.release();
                        mediaRecorder = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    evaluateScript("javascript:getRecord(\"\"," + recordDuration + ");");
                }
            }
        });
    }

    /**
     * Sizes the buffer from file.length() cast to int and encodes the bytes without line breaks.
     */
    private static String encodeFileToBase64(String fileName) throws Exception {
        // 根据文件名得到文件
        File file = new File(fileName);
        // 建立fileInputStream对象
        FileInputStream fis = new FileInputStream(file);
        // 建立一个字节数组缓冲区
        byte[] buffer = new byte[(int) file.length()];
        // 将文件读到buffer中
        fis.read(buffer);
        // 关闭fileInpuStream对象
        fis.close();
        // 对buffer进行base64编码
        return Base64.encodeToString(buffer, Base64.NO_WRAP);// 不换行
    }

    /**
     * Posting to the WebView lets callers run on any thread, including the bridge thread. The
     * "javascript:" prefix that callers add is needed by loadUrl, and evaluateJavascript reads it
     * as a statement label, so the same string works on both paths.
     */
    public void evaluateScript(final String script) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                if (sdkVersion < Build.VERSION_CODES.KITKAT) {
                    webView.loadUrl(script);
                } else {
                    webView.evaluateJavascript(script, new ValueCallback() {

                        @Override
                        public void onReceiveValue(Object value) {
                            // The value is the script's result as a JSON string and is only
                            // logged.
                            logValue((String) value);
                        }

                        public void logValue(String string) {
                            ToastUtils.log(string);
                        }
                    });
                }
            }
        });
    }

    @JavascriptInterface
    public void saveAccountInfo(String data) {
        // The page's string is passed on unchanged, together with the application-wide context
        // from AppSession rather than this bridge's context.
        AccountManager.getInstance().saveAccountInfo(AppSession.getContext(), data);
    }

    @JavascriptInterface
    public void scanForResult() {
        // The extra asks the scanner to return its result, which arrives in the fragment's
        // onActivityResult with request code 11.
        fragment.startActivityForResult(new Intent(fragment.getContext(), ScannerActivity.class).putExtra("intent_key_need_result", true),
                11);
    }

    @JavascriptInterface
    public void openMap(int maptype, double startLatitude, double startLongitude,
                        String startName, double destLatitude, double destLongitude, String destName) {
        // maptype 1 and 2 each select an external map app by package name; any other value only
        // shows a toast.
        if (maptype == 1) {
            // The app is checked before launching; if it is absent, the user gets a toast and no
            // intent is sent.
            if (NetworkUtils.isAppInstalled(context, "com.baidu.BaiduMap")) {
                try {
                    // Names are Uri.encode'd because they sit inside the query string, while
                    // coordinates are concatenated through double-to-string, so 31.2 becomes
                    // "31.2". parseUri with flags 0 reads the scheme and package from the part
                    // after #Intent.
                    Intent intent = Intent.parseUri("intent://map/direction?" +
                            "origin=latlng:" + startLatitude + "," + startLongitude + "|name:" + Uri.encode(startName) +
                            "&destination=latlng:" + destLatitude + "," + destLongitude + "|name:" + Uri.encode(destName) +
                            "&mode=driving&" +
                            "src=Name|AppName#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end", 0);
                    context.startActivity(intent);
                } catch (Exception e) {
                    // ignore
                }
            } else {
                ToastUtils.showToast(context, "请先安装百度地图！");
            }
        } else if (maptype == 2) {
            if (NetworkUtils.isAppInstalled(context, "com.autonavi.minimap")) {
                try {
                    Intent intent = new Intent();
                    // Builds a route query from start and destination coordinates and the encoded
                    // names.
                    intent.setData(Uri.parse("androidamap://route?sourceApplication=softname" +
                            "&slat=" + startLatitude + "&slon=" + startLongitude + "&sname=" + Uri.encode(startName) +
                            "&dlat=" + destLatitude + "&dlon=" + destLongitude + "&dname=" + Uri.encode(destName) +
                            "&dev=0&m=0&t=2"));
                    context.startActivity(intent);
                } catch (Exception e) {
                    // ignore
                }
            } else {
                ToastUtils.showToast(context, "请先安装高德地图！");
            }
        } else {
            ToastUtils.showToast(context, "暂不支持其他地图！");
        }
    }

    @JavascriptInterface
    public void toPayOrder(String orderId, String billNum, long orderPrice, String orderSubject
            , int payType, String mallId, String callbackUrl) {
        Intent intent = new Intent(context, PayActivity.class);
        intent.putExtra("orderId", orderId);
        intent.putExtra("bilNum", billNum);
        intent.putExtra("order_price", orderPrice);
        intent.putExtra("order_subject", orderSubject);
        intent.putExtra("payType", payType);
        // mall_id is added only when non-empty, so PayActivity sees the key missing rather than an
        // empty value.
        if (!TextUtils.isEmpty(mallId)) {
            intent.putExtra("mall_id", mallId);
        }
        // The extra keys must match the ones PayActivity reads; orderPrice goes in as a long.
        intent.putExtra("callback_url", callbackUrl);
        context.startActivity(intent);
    }

    @JavascriptInterface
    public void toMap(String storeName, String street, double latitude, double longitude) {
        Intent intent = new Intent(context, StoreMapActivity.class);
        intent.putExtra("intent_key_name", storeName);
        intent.putExtra("intent_key_address", street);
        intent.putExtra("intent_key_longitude", longitude);
        intent.putExtra("intent_key_latitude", latitude);
        context.startActivity(intent);
    }

    @JavascriptInterface
    public void toShare(String url, String icon, String title, String content) {
        ShareContent shareContent = new ShareContent.Builder().shareUrl(url).picUrl(icon)
                .title(title).desc(content).circleShare(false).copyToShare(false).build();
        ShareHelper.share(context, shareContent, true);
    }

    @JavascriptInterface
    public void getLocation() {
        // Bridge methods are not called on the main thread, so the request is posted to the main
        // looper. How the location reaches the page is up to the LocationHandler.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                locationHandler.requestLocation();
            }
        });
    }

    public static String injectImagePreview(String data) {
        String imgJs = "<script>!(function(){for(var k=window.document.getElementsByTagName(\"a\"),j=[],d=0;d<k.length;d++){var f=k[d];var b=f.getAttribute(\"href\");if(b&&!/^http:\\/\\/|https:\\/\\/|tel:|market:\\/\\//.test(b)){f.setAttribute(\"href\",\"http://test/\"+b)}}" +
                "for(var k=window.document.getElementsByTagName(\"img\"),j=[],d=0;d<k.length;d++){var f=k[d];var a=f.parentNode;var g=true;while(a){if(/^a$/i.test(a.tagName)){g=false;break}a=a.parentNode}var h=f.src;j.push(h);if(g){f.onclick=function(){window.android_bridge&&window.android_bridge.showPic(j,j.indexOf(this.src))}}}})();</script>";
        // Appended to the end, so the script sees every anchor and image above it.
        return data.concat(imgJs);
    }

    private void runOnUiThread(Runnable runnable) {
        // A context that is not a FragmentActivity drops the runnable after the toast, so
        // cancelRecord and endRecord then do nothing.
        if (context instanceof FragmentActivity) {
            FragmentActivity activity = (FragmentActivity) context;
            activity.runOnUiThread(runnable);
        } else {
            ToastUtils.showToast(context, "需要传入的 context为 FragmentActivity实例");
        }
    }

    private String createRecordFile() {
        // The name has one-second resolution, so two recordings started in the same second share a
        // single path.
        String fileName = DateFormat.format("yyyyMMdd_HHmmss", Calendar.getInstance(Locale.CHINA)) + ".m4a";
        // The directory is under the external storage root, which is why startRecord asks for the
        // write permission.
        String dirPath = Environment.getExternalStorageDirectory().getPath() + "/AudioRecord/";
        // 目录不存在，就创建这样的目录
        File file = new File(dirPath);
        // Creates the directory and any missing parents before the recorder opens a file inside
        // it.
        if (!file.exists()) {
            file.mkdirs();
        }
        return dirPath + fileName;
    }
}
