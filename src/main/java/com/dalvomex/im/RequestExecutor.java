/*
 * Sends IM REST calls synchronously with OkHttp and returns the answer as text, a JSONObject, a
 * JSONArray or an id. Every path goes through call, which turns a non-2xx answer into a
 * ParrotException. I/O and JSON failures are wrapped in a ParrotException too, so callers catch a
 * single checked type. The calling thread blocks until the answer arrives or a timeout fires.
 */
package com.dalvomex.im;

import com.dalvomex.social.thirdparty.internal.PoetRequest;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs an IM REST request; an answer that is not 2xx becomes a ParrotException with the server's
 * errorCode and errorMessage.
 */
class RequestExecutor {
    /**
     * One client is shared by all instances, so connections are pooled; connecting and reading
     * each give up after 15 seconds.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    String execute(PoetRequest request) throws ParrotException {
        Request.Builder builder = new Request.Builder().url(request.getUrl());
        for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
            builder.addHeader(header.getKey(), header.getValue());
        }
        // The body's own content type is used, and a request without a body sends none.
        RequestBody body = request.getBody() == null ? null
                : RequestBody.create(MediaType.parse(request.getBody().getContentType()), request.getBodyAsString());
        // OkHttp refuses POST and PUT without a body, so these get an empty one.
        if (body == null && (request.getMethod() == PoetRequest.Method.POST || request.getMethod() == PoetRequest.Method.PUT)) {
            body = RequestBody.create(null, new byte[0]);
        }
        return call(builder.method(request.getMethodAsString(), body));
    }

    // posts the file's bytes and reads the JSON answer
    JSONObject upload(String url, Map<String, String> headers, File file) throws ParrotException {
        // The file is streamed as application/octet-stream, with the headers the caller supplies.
        Request.Builder builder = new Request.Builder().url(url)
                .post(RequestBody.create(MediaType.parse("application/octet-stream"), file));
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.addHeader(header.getKey(), header.getValue());
        }
        try {
            return new JSONObject(call(builder));
        } catch (JSONException e) {
            throw new ParrotException(e);
        }
    }

    private String call(Request.Builder builder) throws ParrotException {
        try {
            Response response = client.newCall(builder.build()).execute();
            String answer = response.body() == null ? "" : response.body().string();
            if (!response.isSuccessful()) {
                JSONObject error = parse(answer);
                // Fields missing from the error body fall back to the HTTP status: a 404 whose
                // body is not JSON gives code 404 and the status message.
                throw new ParrotException(error.optInt("errorCode", response.code()),
                        error.optString("errorMessage", response.message()));
            }
            return answer;
        } catch (IOException e) {
            throw new ParrotException(e);
        }
    }

    String executeForId(PoetRequest request) throws ParrotException {
        // A missing "id" gives an empty string rather than an error.
        return executeForObject(request).optString("id");
    }

    JSONObject executeForObject(PoetRequest request) throws ParrotException {
        try {
            return new JSONObject(execute(request));
        } catch (JSONException e) {
            throw new ParrotException(e);
        }
    }

    JSONArray executeForArray(PoetRequest request) throws ParrotException {
        try {
            return new JSONArray(execute(request));
        } catch (JSONException e) {
            throw new ParrotException(e);
        }
    }

    private static JSONObject parse(String answer) {
        try {
            return new JSONObject(answer);
        } catch (JSONException e) {
            // An error body that cannot be parsed becomes an empty object, so the defaults above
            // apply.
            return new JSONObject();
        }
    }
}
