/*
 * Factory methods that build the SDK's exceptions with fixed codes and messages. Callers throw or
 * pass on whatever they return.
 */
package com.dalvomex.exception;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public final class MLExceptionHandler {

    private MLExceptionHandler() {
    }

    /**
     * Turns the body of a failed answer, {"errorCode": ..., "errorMessage": ...}, into an exception.
     */
    public static MLServerException apiError(String body) {
        try {
            // A body that is not JSON gives code -1 with the raw body as the message. Missing
            // fields fall back the same way: {"errorCode":7} gives code 7 with the whole body as
            // the message.
            JSONObject json = new JSONObject(body);
            return new MLServerException(json.optInt("errorCode", MLException.OTHER_CAUSE),
                    json.optString("errorMessage", body));
        } catch (JSONException e) {
            return new MLServerException(MLException.OTHER_CAUSE, body);
        }
    }

    /**
     * The server could not be reached.
     */
    public static MLServerException connectionError(IOException e) {
        // Every connection failure gets code 100, with the IOException's text appended to the
        // message.
        return new MLServerException(100, "Unable to connect to the server: " + e);
    }

    public static MLTimeoutException timeoutError() {
        return new MLTimeoutException("The request timed out.");
    }

    public static MLException unknownError() {
        return new MLException(MLException.OTHER_CAUSE, "An unknown error occurred.");
    }

    public static IllegalArgumentException encodeJsonError(String key, JSONException e) {
        return new IllegalArgumentException("Unable to encode " + key + " as JSON.", e);
    }

    public static IllegalStateException parseJsonError(JSONException e) {
        return new IllegalStateException("Unable to parse the JSON: " + e.getMessage(), e);
    }
}
