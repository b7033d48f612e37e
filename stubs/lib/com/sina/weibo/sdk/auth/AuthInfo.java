package com.sina.weibo.sdk.auth;

import android.content.Context;

/**
 * Stand-in for the Weibo SDK's AuthInfo: the app's key (there is no sign-in here to redirect).
 */
public class AuthInfo {
    private final String appKey;

    /**
     * redirectUrl and scope are dropped here; the Weibo SDK's AuthInfo keeps both.
     */
    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }
}
