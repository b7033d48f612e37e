/*
 * Builds a URL string with Android's Uri.Builder from a base URL, appending encoded query
 * parameters and path segments in call order; build renders the result.
 */
package com.dalvomex.social.thirdparty.internal;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Map;

public class URLBuilder {

	private Uri.Builder builder;

	private URLBuilder(Uri base) {
		builder = base.buildUpon();
	}

	// keeps the base's port and path
	public static URLBuilder newBuilder(String url) {
		return new URLBuilder(Uri.parse(url));
	}

	/**
	 * A null value becomes an empty parameter, so param("q", null) adds q=.
	 */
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

	/**
	 * Zero counts as absent, so paramIfExist("page", 0) adds nothing while paramIfExist("page", 3)
	 * adds page=3.
	 */
	public URLBuilder paramIfExist(String name, int value) {
		this.paramIfExist(name, value == 0 ? null : value + "");
		return this;
	}

	public URLBuilder query(Map<String, String> query) {
		if (query != null) {
			for (Map.Entry<String, String> entry : query.entrySet()) {
				this.param(entry.getKey(), entry.getValue());
			}
		}
		return this;
	}

	/**
	 * appendPath encodes the segment, so "a/b" is added as the single segment a%2Fb.
	 */
	public URLBuilder path(String path) {
		builder.appendPath(path);
		return this;
	}

	public String build() {
		return builder.build().toString();
	}

}
