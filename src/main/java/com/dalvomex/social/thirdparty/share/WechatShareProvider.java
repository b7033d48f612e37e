/*
 * Shares to WeChat through its open SDK. share builds a SendMessageToWX.Req from a
 * WechatShareItem, and send gives it to the IWXAPI. WeChat's answer arrives through onNewIntent,
 * which the host activity must forward; handleIntent then calls onResp, which maps the error code
 * to the listener. dispose detaches the API.
 */
package com.dalvomex.social.thirdparty.share;

import android.app.Activity;
import android.content.Intent;

import com.dalvomex.social.EventListener;
import com.dalvomex.social.HermsException;
import com.dalvomex.social.thirdparty.param.ShareItem;
import com.dalvomex.social.thirdparty.param.WechatShareItem;
import com.dalvomex.social.thirdparty.platform.Platform;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WechatShareProvider extends ShareProvider<SendMessageToWX.Req> implements IWXAPIEventHandler {
	private final IWXAPI api;

	public WechatShareProvider(Activity activity, Platform platform) {
		super(activity, platform);
		// The third argument asks the SDK to check WeChat's signature.
		api = WXAPIFactory.createWXAPI(activity, platform.getAppId(), true);
		// The app must be registered before sendReq.
		api.registerApp(platform.getAppId());
	}

	@Override
	public void shareItem(ShareItem item, EventListener listener) {
		share(new WechatShareItem(item), listener);
	}

	@Override
	public void shareImage(String imagePath, EventListener listener) {
		// false sends the image to a chat, not to the moments.
		share(new WechatShareItem(imagePath, false), listener);
	}

	// to the moments (朋友圈)
	public void shareImageWithCircle(String imagePath, EventListener listener) {
		share(new WechatShareItem(imagePath, true), listener);
	}

	@Override
	protected boolean isInstalled() {
		return api.isWXAppInstalled();
	}

	@Override
	protected void send(SendMessageToWX.Req message) {
		// When sendReq returns false, no answer will come, so the error is reported at once.
		if (!api.sendReq(message)) {
			listener.onError(new HermsException("WeChat did not take the request."));
		}
	}

	@Override
	public void onNewIntent(Intent data) {
		api.handleIntent(data, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// An answer can arrive when this provider has not started a share; it is then ignored.
		if (listener == null) {
			return;
		}
		// OK is success and a user cancel is cancel; any other code becomes an error carrying
		// WeChat's code and text.
		if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
			listener.onSuccess();
		} else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
			listener.onCancel();
		} else {
			listener.onError(new HermsException(resp.errCode, resp.errStr));
		}
	}

	@Override
	public void dispose() {
		api.detach();
	}
}
