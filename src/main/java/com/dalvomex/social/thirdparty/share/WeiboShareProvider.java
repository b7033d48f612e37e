/*
 * Shares to Weibo through its SDK. The constructor installs the SDK and registers a
 * WbShareHandler. share hands a WeiboMultiMessage built by SinaWeiboShareItem to that handler. The
 * result comes back through onNewIntent, which the host activity must forward, and doResultIntent
 * then calls one of the three WbShareCallback methods.
 */
package com.dalvomex.social.thirdparty.share;

import android.app.Activity;
import android.content.Intent;

import com.dalvomex.social.EventListener;
import com.dalvomex.social.HermsException;
import com.dalvomex.social.thirdparty.param.ShareItem;
import com.dalvomex.social.thirdparty.param.SinaWeiboShareItem;
import com.dalvomex.social.thirdparty.platform.Platform;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;

public class WeiboShareProvider extends ShareProvider<WeiboMultiMessage> implements WbShareCallback {
	/**
	 * The redirect URL given to AuthInfo.
	 */
	private static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";

	private final WbShareHandler shareHandler;

	public WeiboShareProvider(Activity activity, Platform platform) {
		super(activity, platform);
		// The SDK is installed before the share handler is made and registered; the scope is
		// empty.
		WbSdk.install(activity, new AuthInfo(activity, platform.getAppId(), REDIRECT_URL, ""));
		shareHandler = new WbShareHandler(activity);
		shareHandler.registerApp();
	}

	@Override
	public void shareItem(ShareItem item, EventListener listener) {
		share(new SinaWeiboShareItem(item), listener);
	}

	@Override
	public void shareImage(String imagePath, EventListener listener) {
		share(new SinaWeiboShareItem(imagePath), listener);
	}

	@Override
	protected boolean isInstalled() {
		return WbSdk.isWbInstall(activity);
	}

	@Override
	protected void send(WeiboMultiMessage message) {
		shareHandler.shareMessage(message, true);
	}

	@Override
	public void onNewIntent(Intent data) {
		// Without this forwarding, none of the callbacks below are called.
		shareHandler.doResultIntent(data, this);
	}

	@Override
	public void onWbShareSuccess() {
		listener.onSuccess();
	}

	@Override
	public void onWbShareCancel() {
		listener.onCancel();
	}

	@Override
	public void onWbShareFail() {
		// The SDK gives no detail here, so the message is fixed.
		listener.onError(new HermsException("Weibo did not share it."));
	}
}
