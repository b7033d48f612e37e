/*
 * Shares to QQ through the Tencent SDK. shareItem and shareImage wrap their input in a
 * QQShareItem, whose Bundle ShareProvider.share passes to send. The SDK then reports back to this
 * object as its IUiListener, but only if the host activity forwards onActivityResult here.
 */
package com.dalvomex.social.thirdparty.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dalvomex.social.EventListener;
import com.dalvomex.social.HermsException;
import com.dalvomex.social.thirdparty.param.QQShareItem;
import com.dalvomex.social.thirdparty.param.ShareItem;
import com.dalvomex.social.thirdparty.platform.Platform;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class QQShareProvider extends ShareProvider<Bundle> implements IUiListener {
	protected final Tencent tencent;

	public QQShareProvider(Activity activity, Platform platform) {
		super(activity, platform);
		// One Tencent instance per provider, for the platform's app id.
		tencent = Tencent.createInstance(platform.getAppId(), activity.getApplicationContext());
	}

	@Override
	public void shareItem(ShareItem item, EventListener listener) {
		share(new QQShareItem(item), listener);
	}

	@Override
	public void shareImage(String imagePath, EventListener listener) {
		share(new QQShareItem(imagePath), listener);
	}

	@Override
	protected boolean isInstalled() {
		return tencent.isQQInstalled(activity);
	}

	@Override
	protected void send(Bundle message) {
		tencent.shareToQQ(activity, message, this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Hands the result to Tencent, which calls onComplete, onError or onCancel on this object.
		Tencent.onActivityResultData(requestCode, resultCode, data, this);
	}

	@Override
	public void onComplete(Object response) {
		// The listener is the one from the last share call; any response counts as success.
		listener.onSuccess();
	}

	@Override
	public void onError(UiError error) {
		// Keeps QQ's error code and message in the exception.
		listener.onError(new HermsException(error.errorCode, error.errorMessage));
	}

	@Override
	public void onCancel() {
		listener.onCancel();
	}
}
