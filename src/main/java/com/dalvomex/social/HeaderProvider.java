/*
 * Builds the two headers a social request carries: the app id, and a signature made of the MD5 of
 * the current timestamp plus the app key, followed by that timestamp.
 */
package com.dalvomex.social;

import com.dalvomex.DalvoMex;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * The headers of a social request: the app's id and a request signature made from its key.
 */
public class HeaderProvider {

	public static String getAppId() {
		return DalvoMex.getAppId();
	}

	// md5(timestamp + appKey),timestamp
	public static String getSign() {
		String timestamp = String.valueOf(System.currentTimeMillis());
		try {
			// The same timestamp goes into the digest and after the comma, so the receiver can
			// recompute the digest; getBytes uses the platform's default charset.
			byte[] digest = MessageDigest.getInstance("MD5").digest((timestamp + DalvoMex.getAppKey()).getBytes());
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// %02x turns each digest byte into two lowercase hex digits, giving 32 characters
				// for MD5's 16 bytes.
				hex.append(String.format("%02x", b));
			}
			return hex + "," + timestamp;
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public static Map<String, String> defaultHeaders() {
		// A new map on each call, so each call carries a fresh timestamp and signature.
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("X-ML-AppId", getAppId());
		headers.put("X-ML-Request-Sign", getSign());
		return headers;
	}
}
