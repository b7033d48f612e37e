/*
 * Sends a Weibo share request as an explicit Intent, then maps the error code in the returned
 * Intent to a success, cancel or fail callback.
 */
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.BaseMediaObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

/**
 * Stand-in for the Weibo SDK's share handler: hands the message to the Weibo app by an Intent, and reads
 * the app's answer (extra "_weibo_resp_errcode": 0 done, 1 cancelled, else failed) from the Intent it sends
 * back to the activity.
 */
public class WbShareHandler {
    public static final String ACTION_SHARE = "com.sina.weibo.sdk.action.ACTION_WEIBO_ACTIVITY";
    public static final String EXTRA_ERRCODE = "_weibo_resp_errcode";

    private final Activity activity;
    private String appKey;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public boolean registerApp() {
        appKey = WbSdk.getAuthInfo() == null ? null : WbSdk.getAuthInfo().getAppKey();
        return appKey != null;
    }

    /**
     * clientOnly is ignored here, so the Intent always targets the Weibo app, while the SDK falls
     * back to a web share when it is false and the app is missing.
     */
    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        Intent intent = new Intent(ACTION_SHARE).setPackage(WbSdk.WEIBO_PACKAGE)
                .putExtra("_weibo_appKey", appKey)
                .putExtra("_weibo_callback_package", activity.getPackageName());
        if (message.textObject != null) {
            intent.putExtra("_weibo_message_text", message.textObject.text);
        }
        if (message.imageObject != null) {
            intent.putExtra("_weibo_message_image_path", message.imageObject.imagePath);
        }
        BaseMediaObject media = message.mediaObject;
        if (media != null) {
            intent.putExtra("_weibo_message_media_title", media.title)
                    .putExtra("_weibo_message_media_description", media.description)
                    .putExtra("_weibo_message_media_action_url", media.actionUrl)
                    .putExtra("_weibo_message_media_thumb", media.thumbData);
        }
        activity.startActivity(intent);
    }

    public void doResultIntent(Intent intent, WbShareCallback callback) {
        if (intent == null || !intent.hasExtra(EXTRA_ERRCODE)) {
            return;
        }
        int code = intent.getIntExtra(EXTRA_ERRCODE, -1);
        if (code == 0) {
            callback.onWbShareSuccess();
        } else if (code == 1) {
            callback.onWbShareCancel();
        } else {
            callback.onWbShareFail();
        }
    }
}
