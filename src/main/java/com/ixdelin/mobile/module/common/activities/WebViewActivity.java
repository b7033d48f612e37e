/*
 * Hosts a web page inside a PageFragment and routes what comes back to it. onCreate sets the title
 * and adds the fragment only on a fresh start, because after a restore the fragment manager brings
 * it back itself. The fragment builds the WebView and joins it to a WebViewBridge, which scripts
 * reach as android_bridge. It also sets a LocationHandler and a FileChooserClient, then loads
 * either a CustomModule's URL or the URL extra. Results of screens the fragment started go to the
 * chooser for request codes 1 and 2. For codes 11 and 12 they go back into the page as scanResult
 * or videoPosition calls.
 */
package com.ixdelin.mobile.module.common.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixdelin.mobile.module.common.R;
import com.ixdelin.mobile.module.common.jsbridge.LocationHandler;
import com.ixdelin.mobile.module.common.jsbridge.WebViewBridge;
import com.ixdelin.mobile.module.common.models.CustomModule;
import com.ixdelin.mobile.module.common.util.FileChooserClient;

/**
 * The host of the app's web pages (extras intent_key_url, intent_key_title, or a web page module as
 * module): the page talks to the app
 * through WebViewBridge as android_bridge, chooses files through FileChooserClient, and hears back from
 * the scanner (javascript:scanResult(code), no code when there is none) and the full-screen video
 * (javascript:videoPosition(ms)). A page that asked for it is reloaded when it shows again.
 */
public class WebViewActivity extends CommonActivity {
    public static final String EXTRA_URL = "intent_key_url";
    public static final String EXTRA_TITLE = "intent_key_title";

    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mcommon_activity_webview);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getIntent().getStringExtra(EXTRA_TITLE));
        if (savedInstanceState == null) {
            // commitNow adds the fragment synchronously, so getPage can find it as soon as
            // onCreate returns.
            getSupportFragmentManager().beginTransaction().add(R.id.web_container, new PageFragment()).commitNow();
        }
    }

    public PageFragment getPage() {
        // Looks the fragment up by its container instead of keeping a field, so it also finds the
        // one restored after a recreation.
        return (PageFragment) getSupportFragmentManager().findFragmentById(R.id.web_container);
    }

    /** The page itself, so that the screens it opens answer to it. */
    public static class PageFragment extends Fragment {
        WebView webView;
        WebViewBridge bridge;
        FileChooserClient chooser;

        @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The cast means the fragment only works inside a WebViewActivity, whose toolbar must
            // already be set by its onCreate.
            WebViewActivity host = (WebViewActivity) getActivity();
            webView = new WebView(host);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.setWebViewClient(new WebViewClient());
            bridge = new WebViewBridge(host);
            bridge.setWebView(webView);
            bridge.setFragment(this);
            // The location handler gets this same bridge, so its answers go back into this
            // WebView.
            bridge.setLocationHandler(new LocationHandler(host, bridge));
            webView.addJavascriptInterface(bridge, "android_bridge");
            chooser = new FileChooserClient(this);
            chooser.setToolbar(host.toolbar);
            webView.setWebChromeClient(chooser);
            Object module = host.getIntent().getSerializableExtra("module");
            // A CustomModule in the module extra wins; any other or missing module falls back to
            // the intent_key_url extra.
            webView.loadUrl(module instanceof CustomModule ? ((CustomModule) module).getUrl()
                    : host.getIntent().getStringExtra(EXTRA_URL));
            return webView;
        }

        public WebViewBridge getBridge() {
            return bridge;
        }

        public FileChooserClient getChooser() {
            return chooser;
        }

        @Override
        public void onResume() {
            super.onResume();
            // Reloads on resume only while the bridge reports that a refresh is needed.
            if (bridge.isNeedRefresh()) {
                webView.reload();
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Codes 1 and 2 belong to the file chooser, which gets the raw result whatever the
            // result code is.
            if (requestCode == 1 || requestCode == 2) {
                chooser.onActivityResult(requestCode, resultCode, data);
            } else if (requestCode == 11) {
                // A cancel, missing data or missing result extra all lead to a null code, so the
                // page gets scanResult with no argument.
                String code = resultCode == Activity.RESULT_OK && data != null ? data.getStringExtra("result") : null;
                // JSONObject.quote turns the code into a quoted, escaped string literal, so a code
                // containing quotes still reaches the page as one argument.
                bridge.evaluateScript(code == null ? "javascript:scanResult();"
                        : "javascript:scanResult(" + org.json.JSONObject.quote(code) + ");");
            } else if (requestCode == 12 && resultCode == Activity.RESULT_OK && data != null) {
                // A video result without the position extra reports 0; a cancelled video result is
                // not passed to the page.
                bridge.evaluateScript("javascript:videoPosition(" + data.getLongExtra("intent_key_video_current", 0) + ");");
            }
        }
    }
}
