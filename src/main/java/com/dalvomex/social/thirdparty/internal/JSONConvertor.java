/*
 * Applies a caller-supplied Convertor to the held JSONObject, returning null when none is held and
 * turning a JSONException from the conversion into a HermsException.
 */
package com.dalvomex.social.thirdparty.internal;

import com.dalvomex.social.HermsException;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONConvertor<T> {
	private JSONObject jsonObject;

	public JSONConvertor(JSONObject jsonObject) {
		this.jsonObject = jsonObject;
	}

	public T execute(Convertor convertor) throws HermsException {
		if (jsonObject == null) {
			return null;
		}
		try {
			return (T) convertor.convert(jsonObject);
		} catch (JSONException e) {
			throw new HermsException(e);
		}
	}

	public static interface Convertor<T> {
		T convert(JSONObject jsonObject) throws JSONException;
	}
}
