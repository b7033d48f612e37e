/*
 * Checks that social services run: one turns an error in a server answer into a thrown
 * HermsException, the other rejects coordinates outside the globe.
 */
package com.dalvomex.social;

import com.dalvomex.social.thirdparty.internal.PoetResponse;

import org.json.JSONObject;

/**
 * What the social services check before and after a call.
 */
public abstract class Service {

	protected void checkErrorMessage(JSONObject jsonObject) throws HermsException {
		// validate returns the error to throw, or null when the answer has none.
		HermsException error = PoetResponse.validate(jsonObject);
		if (error != null) {
			throw error;
		}
	}

	protected void checkLocation(double longitude, double latitude) throws HermsException {
		// The bounds are inclusive: (180, 90) passes, while a longitude of -181 fails.
		if (longitude < -180 || longitude > 180 || latitude < -90 || latitude > 90) {
			throw new HermsException("Invalid location.");
		}
	}
}
