/*
 * Maps each element of a JSONArray through an EachIterator and collects the results, in array
 * order, into the list that toList returns.
 */
package com.dalvomex.social.thirdparty.internal;

import com.dalvomex.social.HermsException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONIterator<T> {
	private JSONArray jsonArray;
	private List<T> list;

	public JSONIterator(JSONArray jsonArray) {
		this.jsonArray = jsonArray;
		this.list = new ArrayList<T>();
	}

	public JSONIterator<T> each(EachIterator<T> iterator) throws HermsException {
		if (jsonArray == null) {
			return this;
		}
		int length = jsonArray.length();
		for (int i = 0; i < length; i++) {
			try {
				// getJSONObject throws when an element is not an object, so one such element stops
				// the pass with HermsException, leaving the earlier results in the list.
				list.add(iterator.next(jsonArray.getJSONObject(i)));
			} catch (JSONException e) {
				throw new HermsException(e);
			}
		}
		return this;
	}

	public List<T> toList() {
		// An empty result, including one from a null or empty array, comes back as null rather
		// than as an empty list.
		return list.isEmpty() ? null : list;
	}

	public interface EachIterator<T> {
		T next(JSONObject jsonObject) throws HermsException;
	}
}
