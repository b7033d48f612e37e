package com.dalvomex.social.thirdparty.share;

import android.app.Activity;
import android.os.Bundle;

import com.dalvomex.exception.MLException;
import com.dalvomex.social.EventListener;
import com.dalvomex.social.HermsException;
import com.dalvomex.social.thirdparty.param.QZoneShareItem;
import com.dalvomex.social.thirdparty.param.ShareItem;
import com.dalvomex.social.thirdparty.platform.Platform;

/**
 * Shares to QZone: pages and pictures go by shareToQzone, posts (说说) and videos by publishToQzone.
 */
public class QZoneShareProvider extends QQShareProvider {

	public QZoneShareProvider(Activity activity, Platform platform) {
		super(activity, platform);
	}

	@Override
	public void shareItem(ShareItem item, EventListener listener) {
		// The generic item is rewrapped as a QZoneShareItem so its message takes the QZone form.
		share(new QZoneShareItem(item), listener);
	}

	// a picture goes as an image-text share (shareToQzone) carrying it
	@Override
	public void shareImage(final String imagePath, EventListener listener) {
		share(new QZoneShareItem(imagePath) {
			@Override
			public Bundle asMessage() throws MLException {
				return asImageTextMessage();
			}
		}, listener);
	}

	@Override
	protected void send(Bundle message) {
		// Only req_type 1 goes to shareToQzone. Every other type goes to publishToQzone, including
		// a missing key, which getInt reads as 0.
		if (message.getInt("req_type") == 1) {
			tencent.shareToQzone(activity, message, this);
		} else {
			tencent.publishToQzone(activity, message, this);
		}
	}
}
