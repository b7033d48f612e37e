/*
 * Sends a PoetRequest synchronously over OkHttp and turns the reply into a PoetResponse. execute
 * converts the request with getRequest, runs the call on the calling thread, then reads the
 * headers and the full body with getResponse. Network and body-read failures surface as
 * HermsException. Each newClient call builds a fresh OkHttpClient with 15-second connect and read
 * limits.
 */
package com.dalvomex.social.thirdparty.internal;

import com.dalvomex.social.HermesLog;
import com.dalvomex.social.HermsException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

class PoetHttpClient {

	private static final String TAG = "[PoetHttpClient]";

	private OkHttpClient okHttpClient;

	private PoetHttpClient() {
		okHttpClient = new OkHttpClient.Builder()
				.connectTimeout(15000, TimeUnit.MILLISECONDS)
				.readTimeout(15000, TimeUnit.MILLISECONDS)
				.build();
	}

	public static PoetHttpClient newClient() {
		return new PoetHttpClient();
	}

	/**
	 * call.execute blocks the calling thread until the response arrives or a timeout expires; an
	 * IOException from it is rewrapped as HermsException.
	 */
	public PoetResponse execute(PoetRequest request) throws HermsException {

		Request okHttpRequest = getRequest(request);
		Call call = okHttpClient.newCall(okHttpRequest);
		Response response = null;
		try {
			response = call.execute();
		} catch (IOException e) {
			throw new HermsException(e);
		}

		return getResponse(response);
	}

	Request getRequest(PoetRequest request) {
		Request.Builder builder = new Request.Builder();
		builder.url(request.getUrl());
		for (Map.Entry<String, String> entry : request.getHeaders().entrySet()) {
			builder.addHeader(entry.getKey(), entry.getValue());
		}

		// Without a Body the request carries none, which OkHttp accepts for GET and DELETE but
		// rejects for POST and PUT; the media type comes from the Body's content type.
		RequestBody body = request.getBody() != null ? RequestBody.create(
				MediaType.parse(request.getBody().getContentType()), request.getBodyAsString()) : null;
		builder.method(request.getMethodAsString(), body);
		return builder.build();
	}

	PoetResponse getResponse(Response response) throws HermsException {

		Map<String, String> headers = new HashMap<String, String>();
		// A header sent with several values keeps only one here, because header(key) returns the
		// last value for that name.
		for (String key : response.headers().names()) {
            headers.put(key, response.header(key));
		}

		byte[] bytes = null;
		ResponseBody body = response.body();
		if (body != null) {
			try {
				// bytes() reads the whole body into memory and closes it; a read failure is logged
				// before being rethrown.
				bytes = body.bytes();
			} catch (IOException e) {
				HermesLog.e(TAG, e);
				throw new HermsException(e);
			}
		}
		return new PoetResponse(bytes, response.code(), headers);
	}
}
