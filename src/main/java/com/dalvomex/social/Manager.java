/*
 * Checks that social managers run on server answers; each check throws a HermsException, so an
 * answer with no object or no results becomes an error for the caller.
 */
package com.dalvomex.social;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * What the social managers check in the server's answers.
 */
public abstract class Manager {

	protected void checkSingleResult(JSONObject jsonObject) throws HermsException {
		// A null answer and an empty object {} both count as not found.
		if (jsonObject == null || jsonObject.length() == 0) {
			throw new HermsException("Object not found.");
		}
	}

	// the "results" of a list answer
	protected JSONArray getJSONArrayResult(JSONObject jsonObject) throws HermsException {
		// optJSONArray gives null when "results" is missing or is not an array.
		JSONArray results = jsonObject.optJSONArray("results");
		if (results == null) {
			throw new HermsException("Unable to find the results.");
		}
		return results;
	}

	protected void checkMultiResult(JSONArray jsonArray) throws HermsException {
		// An empty list is treated as an error, not as an empty result.
		if (jsonArray.length() == 0) {
			throw new HermsException("Object not found.");
		}
	}
}
