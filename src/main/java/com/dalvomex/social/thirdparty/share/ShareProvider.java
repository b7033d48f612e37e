package com.dalvomex.social.thirdparty.share;

import android.app.Activity;
import android.content.Intent;

import com.dalvomex.exception.MLException;
import com.dalvomex.social.EventListener;
import com.dalvomex.social.HermsException;
import com.dalvomex.social.thirdparty.param.ShareItem;
import com.dalvomex.social.thirdparty.platform.Platform;

/**
 * Shares to one platform: turns the ShareItem into the platform's request, hands it to the platform's SDK
 * and tells the listener the outcome, which the platform's app sends back through the host activity's
 * onNewIntent or onActivityResult.
 *
 * @param <T> the platform's request
 */
public abstract class ShareProvider<T> {
	protected final Activity activity;
	protected final Platform platform;
	protected EventListener listener;

	public ShareProvider(Activity activity, Platform platform) {
		this.activity = activity;
		this.platform = platform;
	}

	public abstract void shareItem(ShareItem item, EventListener listener);

	public abstract void shareImage(String imagePath, EventListener listener);

	protected abstract boolean isInstalled();

	protected abstract void send(T message);

	protected void share(ShareItem<T> item, EventListener listener) {
		this.listener = listener;
		if (!isInstalled()) {
			listener.onError(new HermsException("The " + platform.getType() + " app is not installed."));
			return;
		}
		try {
			send(item.asMessage());
		} catch (MLException e) {
			listener.onError(new HermsException(e));
		}
	}

	public void onNewIntent(Intent data) {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void dispose() {
	}
}
