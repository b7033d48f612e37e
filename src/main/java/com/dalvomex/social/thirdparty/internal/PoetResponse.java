/*
 * Holds the outcome of an HTTP call: status, headers and the body as bytes or as a stream, or else
 * a PoetException in place of a reply. The constructors fill different subsets, and fields a
 * constructor leaves out stay null or 0. parseResponse decodes the byte body as UTF-8 into the
 * requested type. validate turns a JSON error object into a HermsException.
 */
package com.dalvomex.social.thirdparty.internal;

import com.dalvomex.social.HermsException;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PoetResponse {

	private int statusCode;
	private String reason;
	private int totalSize;
	private InputStream inputStream;
	private String contentType;
	private byte[] data;
	private PoetException exception;
	private Map<String, String> headers;

	public PoetResponse(PoetException exception) {
		this.exception = exception;
	}

	public PoetResponse(InputStream inputStream, int statusCode, String reason, int totalSize,
			String contentType, Map<String, String> headers) {
		this.inputStream = inputStream;
		this.statusCode = statusCode;
		this.reason = reason;
		this.totalSize = totalSize;
		this.contentType = contentType;
		this.headers = headers;
	}

	public PoetResponse(byte[] data, int statusCode, String reason, int totalSize,
			String contentType, Map<String, String> headers) {
		this.data = data;
		this.statusCode = statusCode;
		this.reason = reason;
		this.totalSize = totalSize;
		this.contentType = contentType;
		this.headers = headers;
	}

	public PoetResponse(int statusCode, String reason, int totalSize,
			String contentType, Map<String, String> headers) {
		this.statusCode = statusCode;
		this.reason = reason;
		this.totalSize = totalSize;
		this.contentType = contentType;
		this.headers = headers;
	}

	public PoetResponse(byte[] data, int statusCode, Map<String, String> headers) {
		this.data = data;
		this.statusCode = statusCode;
		this.headers = headers;
	}

	public InputStream getInputStream() {
		return inputStream;
	}

	public String getReason() {
		return reason;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public int getTotalSize() {
		return totalSize;
	}

	public String getContentType() {
		return contentType;
	}

	public Map<String, String> getHeaders() {
		return headers;
	}

	public PoetException getException() {
		return exception;
	}

	/**
	 * 2xx codes and 304 count as success; 204 and 304 pass, while 302 and 404 fail.
	 */
	public boolean isSuccessful() {
		return (statusCode >= 200 && statusCode < 300) || statusCode == 304;
	}

	/**
	 * Supports only JSONObject, JSONArray, String and Void; any other class throws
	 * RuntimeException after the body has been decoded.
	 */
	public <T> T parseResponse(Class<T> cls) throws JSONException, HermsException {
		String result;
		try {
			result = new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Used only if UTF-8 decoding is reported unsupported; it falls back to the platform
			// default charset.
			result = new String(data);
		}
		if (cls == JSONObject.class) {
			return (T) new JSONObject(result);
		}
		if (cls == JSONArray.class) {
			try {
				return (T) new JSONArray(result);
			} catch (JSONException e) {
				// When the body is not an array, it is reparsed as an object so that a server
				// error payload becomes its HermsException. If that reparse fails, its own
				// JSONException propagates. If the object holds no error, the original array parse
				// error is rethrown.
				JSONObject jsonObject = new JSONObject(result);
				HermsException error = validate(jsonObject);
				if (error != null) {
					throw error;
				} else {
					throw e;
				}
			}
		}
		if (cls == String.class) {
			return (T) result;
		}
		// Void yields null without inspecting the decoded text.
		if (cls == Void.class) {
			return null;
		}
		throw new RuntimeException("Unable to parse response with the specified Class.");
	}

	/**
	 * Returns null when there is no byte body, as for responses built from a stream or from an
	 * exception.
	 */
	public String getResponseAsString() {
		if (data == null) {
			return null;
		}
		int max = data.length;
		try {
			return new String(data, 0, max, "UTF-8");
		} catch (Exception e) {
			return new String(data, 0, max);
		}
	}

	/**
	 * Both errorMessage and errorCode must be present, and a code of 0 means no error.
	 * {"errorCode":401,"errorMessage":"x"} gives a HermsException with 401, while a code of 0 or a
	 * non-numeric code gives null.
	 */
	public static HermsException validate(JSONObject jsonObject) {
        if (jsonObject.has("errorMessage") && jsonObject.has("errorCode")) {
            try {
                if (jsonObject.optInt("errorCode") == 0) {
                    return null;
                }
                return new HermsException(jsonObject.getInt("errorCode"), jsonObject.getString("errorMessage"));
            } catch (JSONException e) {
                return new HermsException(e);
            }
        }
		return null;
	}
}
