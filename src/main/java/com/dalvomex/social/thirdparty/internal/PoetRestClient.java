/*
 * Sends a PoetRequest through a fresh PoetHttpClient and turns the reply into a JSONObject, a
 * JSONArray, a String or nothing, raising HermsException on failure. Each method checks the
 * status, parses the body and, on an error status, reads errorCode and errorMessage from a JSON
 * body. Requests and responses are logged through HermesLog when logging is enabled. The four
 * request methods differ in how they treat error bodies and missing data.
 */
package com.dalvomex.social.thirdparty.internal;

import android.text.TextUtils;

import com.dalvomex.social.HermesLog;
import com.dalvomex.social.HermsException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PoetRestClient {

	private static final String TAG = "[PoetRestClient]";

	public PoetRestClient() {
	}

	public JSONObject requestJSONObject(PoetRequest request) throws HermsException {
		PoetResponse poetResponse = null;
		try {
			poetResponse = PoetHttpClient.newClient().execute(request);
			if (poetResponse.isSuccessful()) {
				JSONObject jsonObject = poetResponse.parseResponse(JSONObject.class);
				logRequest(request);
				logResponse(jsonObject.toString(), poetResponse.getStatusCode());

				// A successful body whose "number" is 0 is treated as a missing target;
				// {"number":0} throws, while {"number":2} or a body without "number" is returned.
				if (jsonObject.has("number") && jsonObject.optInt("number") == 0) {
					throw new HermsException("Object not found for delete or update.");
				} else {
					return jsonObject;
				}
			} else {
				String responseAsString = poetResponse.getResponseAsString();
				logRequest(request);
				logResponse(responseAsString, poetResponse.getStatusCode());
				// A non-JSON error body makes this throw JSONException, which the catch below
				// reports as a parse failure.
				JSONObject jsonObject = new JSONObject(responseAsString);
				throw new HermsException(jsonObject.optInt("errorCode"), jsonObject.optString("errorMessage"));
			}
		} catch (JSONException e) {
			logRequest(request);
			logResponse(poetResponse.getResponseAsString(), poetResponse.getStatusCode());
			throw new HermsException("Unable to parse the response as JSONObject.\n" + e.getMessage());
		}
	}

	public void requestVoid(PoetRequest request) throws HermsException {
		PoetResponse poetResponse = PoetHttpClient.newClient().execute(request);
		if (poetResponse.isSuccessful()) {
			// On success only the request is logged, and the response body is never read.
			logRequest(request);
			return;
		} else {
			String responseAsString = poetResponse.getResponseAsString();
			// An all-digit error body is taken as the code itself, so "403" becomes code 403 with
			// a generic message; a digit string too large for int makes Integer.valueOf throw
			// NumberFormatException.
			if (responseAsString != null && responseAsString.matches("\\d+")) {
				throw new HermsException(Integer.valueOf(responseAsString), "error occurs");
			} else if (responseAsString != null) {
				// a JSON error body carries the server's code and message, any other is the message
				try {
					JSONObject jsonObject = new JSONObject(responseAsString);
					throw new HermsException(jsonObject.optInt("errorCode"), jsonObject.optString("errorMessage"));
				} catch (JSONException e) {
					// Non-JSON text becomes the message, with the HTTP status as the code; for
					// example, status 500 with body "Server busy".
					throw new HermsException(poetResponse.getStatusCode(), responseAsString);
				}
			} else {
				throw new HermsException("Unknown error occurs.");
			}
		}
	}

	public String requestString(PoetRequest request) throws HermsException {
		PoetResponse poetResponse = PoetHttpClient.newClient().execute(request);
		try {
			if (poetResponse.isSuccessful()) {
				logRequest(request);
				logResponse(poetResponse.getResponseAsString(), poetResponse.getStatusCode());
				// String.class makes parseResponse return the UTF-8 decoded body unchanged.
				return poetResponse.parseResponse(String.class);
			} else {
				String responseAsString = poetResponse.getResponseAsString();
				logRequest(request);
				logResponse(responseAsString, poetResponse.getStatusCode());
				JSONObject jsonObject = new JSONObject(responseAsString);
				// An error body that is JSON but has no errorCode gets the generic message instead
				// of its own content.
				if (jsonObject.has("errorCode")) {
					throw new HermsException(jsonObject.optInt("errorCode"), jsonObject.optString("errorMessage"));
				} else {
					throw new HermsException("Unknown error occurs.");
				}
			}
		} catch (JSONException e) {
			logRequest(request);
			logResponse(poetResponse.getResponseAsString(), poetResponse.getStatusCode());
			throw new HermsException("Unable to parse the response as JSONObject.\n" + e.getMessage());
		}
	}

	public JSONArray requestJSONArray(PoetRequest request) throws HermsException {
		PoetResponse poetResponse = PoetHttpClient.newClient().execute(request);
		try {
			// A 404 returns null before any parsing, so callers receive null rather than an
			// exception for this status.
			if (poetResponse.getStatusCode() == 404) {
				return null;
			}
			JSONArray jsonArray = poetResponse.parseResponse(JSONArray.class);
			logRequest(request);
			logResponse(jsonArray.toString(), poetResponse.getStatusCode());
			return jsonArray;
		} catch (JSONException e) {
			// parseResponse fails on "{}", reparses it as an empty object that validate finds no
			// error in, and rethrows; that exact body is then reported as not found, without
			// logging.
			if ("{}".equals(poetResponse.getResponseAsString())) {
				throw new HermsException("Object not found.");
			}
			logRequest(request);
			logResponse(poetResponse.getResponseAsString(), poetResponse.getStatusCode());
			throw new HermsException("Unable to parse the response as JSONArray.\n" + e.getMessage());
		}
	}

	private void logResponse(String response, int statusCode) {
		if (!HermesLog.isEnable())
			return;
		HermesLog.d(TAG, "Receive Response {\n");
		if (TextUtils.isEmpty(response)) {
			if (statusCode != 0)
				HermesLog.d(TAG, "\n\tcode=" + statusCode);
			HermesLog.d(TAG, "}");
			return;
		}
		// Bodies longer than 400 characters are cut to their first 400 for the log, and a status
		// of 0 is not printed.
		if (response.length() > 400) {
			HermesLog.d(TAG, "\n\tresponse=" + response.substring(0, 400));
			if (statusCode != 0)
				HermesLog.d(TAG, "\n\tcode=" + statusCode);
			HermesLog.d(TAG, "\n}");
			return;
		} else {
			HermesLog.d(TAG, "\n\tresponse=" + response);
			if (statusCode != 0)
				HermesLog.d(TAG, "\n\tcode=" + statusCode);
			HermesLog.d(TAG, "\n}");
			return;
		}
	}

	private void logRequest(PoetRequest request) {
		if (!HermesLog.isEnable())
			return;
		HermesLog.d(TAG, "Send Request {\n");
		HermesLog.d(TAG, "\turl=" + request.getUrl().toString());
		HermesLog.d(TAG, "\n\tmethod=" + request.getMethodAsString());
		HermesLog.d(TAG, "\n\tbody=" + request.getBodyAsString());
		HermesLog.d(TAG, "\n}");
	}
}
