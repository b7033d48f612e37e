/*
 * Builds and shows a dialog for one marketing message: a web view loaded from the message's local
 * HTML file or its URL, plus an image button that closes the dialog. onCreateView builds the
 * views. onStart sizes and places the window, then reports a single impression through
 * MLMarketing.postMessage. The dismiss button's image and side are static, so setting them affects
 * every fragment shown afterwards.
 */
package com.dalvomex;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalvomex.internal.marketing.MarketingMessage;

import java.io.File;

/**
 * Shows an in-app message: its creative in a web view, at the message's location and size, with a
 * dismiss button. Showing it counts an impression; following a link in it counts a click.
 */
public class MarketingDialogFragment extends DialogFragment {
    /**
     * Shared by all instances; null means the platform's close icon is used instead.
     */
    private static Bitmap dismissButtonImage;
    private static MLMarketing.InAppMessageDismissButtonLocation dismissButtonLocation =
            MLMarketing.InAppMessageDismissButtonLocation.RIGHT;

    /**
     * Set only by newInstance. A fragment the framework recreates through the no-argument
     * constructor has null here, and onCreateView and onStart check for that.
     */
    private MarketingMessage message;
    /**
     * Stops a second impression when onStart runs again, for example after the app returns from
     * the background.
     */
    private boolean impressionSent;

    public static MarketingDialogFragment newInstance(MarketingMessage message) {
        MarketingDialogFragment fragment = new MarketingDialogFragment();
        fragment.message = message;
        return fragment;
    }

    static void setDismissButtonImage(Bitmap image) {
        dismissButtonImage = image;
    }

    static void setDismissButtonLocation(MLMarketing.InAppMessageDismissButtonLocation location) {
        dismissButtonLocation = location;
    }

    public MarketingMessage getMessage() {
        return message;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Dropping the title bar leaves the whole window to the web view and the button.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no message there is nothing to show. The state-loss variant lets the dismiss go
        // ahead even after the activity has saved its state.
        if (message == null) {
            dismissAllowingStateLoss();
            return null;
        }
        FrameLayout root = new FrameLayout(getActivity());
        WebView webView = new WebView(getActivity());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Each link followed counts as a click, opens the URL in whichever app handles
                // ACTION_VIEW, and closes the dialog. Returning true keeps the web view from
                // loading the link itself.
                MLMarketing.postMessage(message, MLMarketing.EVENT_TYPE_CLICK);
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                dismissAllowingStateLoss();
                return true;
            }
        });
        if (message.getHtmlPath() != null) {
            webView.loadUrl(Uri.fromFile(new File(message.getHtmlPath())).toString());
        } else {
            webView.loadUrl(message.getUrl());
        }
        root.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        ImageButton dismissButton = new ImageButton(getActivity());
        if (dismissButtonImage != null) {
            dismissButton.setImageBitmap(dismissButtonImage);
        } else {
            dismissButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        }
        dismissButton.setBackgroundColor(Color.TRANSPARENT);
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        // Only LEFT puts the button at the top left. RIGHT, which is the default, and any other
        // value put it at the top right.
        int gravity = dismissButtonLocation == MLMarketing.InAppMessageDismissButtonLocation.LEFT
                ? Gravity.TOP | Gravity.LEFT : Gravity.TOP | Gravity.RIGHT;
        root.addView(dismissButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (message == null) {
            return;
        }
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // LOCATION_FULL fills the screen. Any other location uses the message's width and height
        // in dp and is placed at the top, at the bottom or, for any unmatched value, in the
        // centre.
        if (MarketingMessage.LOCATION_FULL.equals(message.getLocation())) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            window.setLayout(dp(message.getWidth()), dp(message.getHeight()));
            if (MarketingMessage.LOCATION_TOP.equals(message.getLocation())) {
                window.setGravity(Gravity.TOP);
            } else if (MarketingMessage.LOCATION_BOTTOM.equals(message.getLocation())) {
                window.setGravity(Gravity.BOTTOM);
            } else {
                window.setGravity(Gravity.CENTER);
            }
        }
        if (!impressionSent) {
            impressionSent = true;
            MLMarketing.postMessage(message, MLMarketing.EVENT_TYPE_IMPRESSION);
        }
    }

    /**
     * Converts dp to pixels using the screen density and truncates the result: 101 dp at density
     * 1.5 is 151.5, which becomes 151.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
