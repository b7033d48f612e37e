package com.dalvomex.social.thirdparty.internal;

import android.net.Uri;
import android.text.TextUtils;

public class URLBuilder {

	private Uri.Builder builder;

	private URLBuilder(String schema, String host) {
		builder = new Uri.Builder().scheme(schema).authority(host);
	}

	public static URLBuilder newBuilder(String url) {
		String[] baseUrl = url.split(":");
		return new URLBuilder(baseUrl[0], baseUrl[1].replace("/", ""));
	}

	public URLBuilder param(String name, String value) {
		builder.appendQueryParameter(name, (value == null ? "" : value));
		return this;
	}

	public URLBuilder paramIfExist(String name, String value) {
		if (!TextUtils.isEmpty(value)) {
			this.param(name, value);
		}
		return this;
	}

	public URLBuilder paramIfExist(String name, int value) {
		this.paramIfExist(name, value == 0 ? null : value + "");
		return this;
	}

	public URLBuilder path(String path) {
		builder.appendPath(path);
		return this;
	}

	public String build() {
		return builder.build().toString();
	}

}
