/*
 * Describes an HTTP request: URL, integer method code, headers, optional body and two timeouts,
 * assembled through the nested Builder. Body turns a JSON object, a JSON array or a string map
 * into text plus a matching content type. Method holds the integer codes that getMethodAsString
 * maps to verb names. Builder starts at GET, with both timeouts at DEFAULT_TIME_OUT and an empty
 * header map.
 */
package com.dalvomex.social.thirdparty.internal;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PoetRequest {
	private static int DEFAULT_TIME_OUT = 20000;

	private final Body body;
	private final URL url;
	private final int method;
	private final Map<String, String> headers;
	private final int connectTimeout;
	private final int readTimeout;

	/**
	 * The headers map is stored as given, not copied, so later addHeader calls on the same Builder
	 * also change requests already built from it.
	 */
	protected PoetRequest(Body body, URL url, int method,
			Map<String, String> headers, int connectTimeout,
			int readTimeout) {
		this.body = body;
		this.url = url;
		this.method = method;
		this.headers = headers;
		this.connectTimeout = connectTimeout;
		this.readTimeout = readTimeout;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public Body getBody() {
		return body;
	}

	/**
	 * Each call wraps a new stream over the body's UTF-8 bytes, so the body can be read more than
	 * once.
	 */
	public InputStream getBodyStream() {
		if (body == null) {
			return null;
		}
		return new ByteArrayInputStream(body.asBytes());
	}

	public int getConnectTimeout() {
		return connectTimeout;
	}

	public Map<String, String> getHeaders() {
		return headers;
	}

	public int getMethod() {
		return method;
	}

	/**
	 * Codes outside Method map to "UNKNOWN"; for example, method(7) yields that string.
	 */
	public String getMethodAsString() {
		switch (method) {
			case Method.GET:
				return "GET";
			case Method.POST:
				return "POST";
			case Method.PUT:
				return "PUT";
			case Method.DELETE:
				return "DELETE";
			default:
				return "UNKNOWN";
		}
	}

	public int getReadTimeout() {
		return readTimeout;
	}

	public URL getUrl() {
		return url;
	}

	/**
	 * Null when there is no body; a Body built from a null source also holds null text.
	 */
	public String getBodyAsString() {
		if (body == null) {
			return null;
		}
		return body.asString();
	}

	public static class Builder {
		private int method = Method.GET;
		private URL url;
		private Map<String, String> headers;
		private Body body;
		private int connectTimeout = DEFAULT_TIME_OUT;
		private int readTimeout = DEFAULT_TIME_OUT;

		public Builder() {
			headers = new HashMap<>();
		}

		/**
		 * Throws MalformedURLException for unparseable text, whereas url(String) wraps the same
		 * failure in a RuntimeException.
		 */
		public Builder(String url) throws MalformedURLException {
			this(new URL(url));
		}

		/**
		 * Chains to the no-argument constructor first so the header map exists before addHeader or
		 * addHeaders is called.
		 */
		public Builder(URL url) {
			this();
			this.url = url;
		}

		public Builder url(URL url) {
			this.url = url;
			return this;
		}

		public Builder url(String url) {
			try {
				this.url = new URL(url);
			} catch (MalformedURLException e) {
				throw new RuntimeException(e);
			}
			return this;
		}

		public Builder method(int method) {
			this.method = method;
			return this;
		}

		public Builder get() {
			return method(Method.GET);
		}

		public Builder post() {
			return method(Method.POST);
		}

		public Builder post(Body body) {
			post();
			body(body);
			return this;
		}

		/**
		 * Same as post(Body.from(jsonObject)); a null object gives a Body with null text and no
		 * content type.
		 */
		public Builder post(JSONObject jsonObject) {
			post();
			body(Body.from(jsonObject));
			return this;
		}

		public Builder delete() {
			return method(Method.DELETE);
		}

		public Builder put() {
			return method(Method.PUT);
		}

		/**
		 * Replaces the header map outright, dropping earlier addHeader entries; after
		 * headers(null), addHeader and addHeaders throw NullPointerException.
		 */
		public Builder headers(Map<String, String> headers) {
			this.headers = headers;
			return this;
		}

		public Builder addHeader(String key, String value) {
			this.headers.put(key, value);
			return this;
		}

		/**
		 * Keys already present take the new values, so later calls win over earlier ones.
		 */
		public Builder addHeaders(Map<String, String> headers) {
			this.headers.putAll(headers);
			return this;
		}

		public Builder body(Body body) {
			this.body = body;
			return this;
		}

		public Builder readTimeout(int readTimeout) {
			this.readTimeout = readTimeout;
			return this;
		}

		public Builder connectTimeout(int connectTimeout) {
			this.connectTimeout = connectTimeout;
			return this;
		}

		/**
		 * Sets the connect and read timeouts to the same value; timeout(5000) sets both to 5000.
		 */
		public Builder timeout(int timeout) {
			this.connectTimeout = timeout;
			this.readTimeout = timeout;
			return this;
		}

		/**
		 * Nothing is checked here, so url stays null if it was never given.
		 */
		public PoetRequest build() {
			return new PoetRequest(body, url, method, headers, connectTimeout, readTimeout);
		}

	}

	/**
	 * Request payload held as text, together with the content type to send; the no-argument form
	 * leaves both null.
	 */
	public static class Body {
		private String data;

		private int contentLength;
		private String contentType;

		protected static final String PROTOCOL_CHARSET = "utf-8";
		private static final String PROTOCOL_CONTENT_TYPE = String.format("application/json; charset=%s",
				PROTOCOL_CHARSET);
		private static final String FORM_CONTENT_TYPE = String.format("application/x-www-form-urlencoded; charset=%s",
				PROTOCOL_CHARSET);

		public Body() {
		}

		public Body(JSONObject jsonObject) {
			if (jsonObject == null) {
				return;
			}
			data = jsonObject.toString();
			contentType = PROTOCOL_CONTENT_TYPE;
			contentLength = jsonObject.toString().getBytes().length;
		}

		public Body(JSONArray jsonArray) {
			if (jsonArray == null) {
				return;
			}
			data = jsonArray.toString();
			contentType = PROTOCOL_CONTENT_TYPE;
			contentLength = jsonArray.toString().getBytes().length;
		}

		/**
		 * Form-encodes each entry as key=value joined by &, in the map's iteration order; for
		 * example {"q":"a b"} becomes q=a+b, and an empty map gives an empty string.
		 */
		public Body(Map<String, String> map) {
			if (map == null) {
				return;
			}
			StringBuilder stringBuilder = new StringBuilder();
			try {
				for (Map.Entry<String, String> entry : map.entrySet()) {
					stringBuilder.append(URLEncoder.encode(entry.getKey(), PROTOCOL_CHARSET)).append("=")
							.append(URLEncoder.encode(entry.getValue(), PROTOCOL_CHARSET)).append("&");
				}
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(e);
			}
			// drop the trailing separator, if any
			if (stringBuilder.length() > 0) {
				stringBuilder.deleteCharAt(stringBuilder.length() - 1);
			}
			data = stringBuilder.toString();
			contentType = FORM_CONTENT_TYPE;
			contentLength = data.getBytes().length;
		}

		public static Body from(JSONObject jsonObject) {
			return new Body(jsonObject);
		}

		public static Body from(JSONArray jsonArray) {
			return new Body(jsonArray);
		}

		public static Body from(Map<String, String> map) {
			return new Body(map);
		}

		public String asString() {
			return data;
		}

		public byte[] asBytes() {
			try {
				return data.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(e);
			}
		}

		public String getContentType() {
			return contentType;
		}
	}

	/**
	 * Integer codes stored in PoetRequest.method; getMethodAsString turns each of them into its
	 * HTTP verb.
	 */
	public static interface Method {
		int GET = 0;
		int POST = 1;
		int PUT = 2;
		int DELETE = 3;
	}

}
