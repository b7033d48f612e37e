/*
 * Builds an org.json JSONObject through chained put methods, starting empty, from a map, or from
 * parsed JSON text. Each put variant decides whether to store the pair. Most of them rethrow
 * JSONException as an unchecked RuntimeException, so callers need no checked handling. build hands
 * out the same object that later puts keep changing.
 */
package com.dalvomex.social.thirdparty.internal;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONBuilder {

	private JSONObject jsonObject;

	public JSONBuilder() {
		jsonObject = new JSONObject();
	}

	/**
	 * A null map yields an empty builder; otherwise every entry is copied, and a value JSONObject
	 * rejects, such as a NaN double, aborts the whole wrap with RuntimeException.
	 */
	public static JSONBuilder wrap(Map<String, ?> param) {
		JSONBuilder builder = new JSONBuilder();
		if (param == null) {
			return builder;
		}
		JSONObject jsonObject = new JSONObject();
		for (Map.Entry<String, ?> entry : param.entrySet()) {
			try {
				jsonObject.put(entry.getKey(), entry.getValue());
			} catch (JSONException e) {
				throw new RuntimeException(e);
			}
		}
		builder.jsonObject = jsonObject;
		return builder;
	}

	/**
	 * Text that fails to parse gives an empty object rather than an error, so wrapping "{broken"
	 * produces {}.
	 */
	public static JSONBuilder wrap(String param) {
		JSONBuilder builder = new JSONBuilder();
		try {
			builder.jsonObject = new JSONObject(param);
		} catch (JSONException e) {
			builder.jsonObject = new JSONObject();
		}
		return builder;
	}

	public int length() {
		return jsonObject.length();
	}

	public JSONBuilder putAlways(String key, Object value) {
		try {
			jsonObject.put(key, value);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		return this;
	}

	/**
	 * Zero counts as absent here, so putIfNotZero("limit", 0) leaves the object unchanged while
	 * putIfNotZero("limit", 5) stores 5.
	 */
	public JSONBuilder putIfNotZero(String key, int value) {
		if (value == 0) {
			return this;
		}
		try {
			jsonObject.put(key, value);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		return this;
	}

	public JSONBuilder putIfNotNull(String key, Object value) {
		if (value == null) {
			return this;
		}
		try {
			jsonObject.put(key, value);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		return this;
	}

	/**
	 * The value goes under newKey and key is not used; a put failure leaves the object unchanged
	 * without raising anything.
	 */
	public JSONBuilder putIfAvailable(String key, String newKey, Object value) {
		if (value == null) {
			return this;
		}
		try {
			jsonObject.put(newKey, value);
		} catch (JSONException e) {
		}
		return this;
	}

	/**
	 * A null or empty map stores nothing; otherwise the map is converted to a nested JSONObject
	 * under key.
	 */
	public JSONBuilder putIfNotEmpty(String key, Map<?, ?> value) {
		try {
			if (value == null || value.isEmpty()) {
				return this;
			}
			jsonObject.put(key, new JSONObject(value));
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		return this;
	}

	public JSONObject build() {
		return jsonObject;
	}

	@Override
	public String toString() {
		return jsonObject.toString();
	}

	public String buildString() {
		if (jsonObject != null) {
			return jsonObject.toString();
		}
		return null;
	}

}
