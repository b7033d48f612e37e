/*
 * An immutable trio of platform type, app id and app secret; MLHermes.getPlatform fills it from
 * string resources, and the share providers read the app id.
 */
package com.dalvomex.social.thirdparty.platform;

/**
 * A sharing platform with the app's id (and secret) there.
 */
public class Platform {

	public enum Type {
		/**
		 * The lowercased names are resource prefixes (WECHAT becomes wechat_app_id), so renaming a
		 * constant changes which resource is looked up.
		 */
		WECHAT, WEIBO, QQ
	}

	private final Type type;
	private final String appId;
	private final String appSecret;

	public Platform(Type type, String appId, String appSecret) {
		this.type = type;
		this.appId = appId;
		this.appSecret = appSecret;
	}

	public Type getType() {
		return type;
	}

	public String getAppId() {
		return appId;
	}

	public String getAppSecret() {
		return appSecret;
	}
}
