/*
 * Builds a JSONObject through chainable put methods, most of which skip null, empty or
 * non-positive values. Encoding failures are thrown as the unchecked exception from
 * MLExceptionHandler.encodeJsonError, except in putIfAvailable, which only logs them. The wrap
 * factories seed the builder from a map, a JSON string or an existing JSONObject.
 */
package com.dalvomex.utils;

import com.dalvomex.MLLog;
import com.dalvomex.exception.MLExceptionHandler;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONBuilder {
    /**
     * Never null in a returned builder, because every constructor and factory path leaves an
     * object in place.
     */
    private JSONObject jsonObject;

    public static JSONBuilder wrap(Map<String, ?> map) {
        JSONBuilder builder = new JSONBuilder();

        if (map == null) {
            return builder;
        }
        JSONObject json = new JSONObject();

        for (Map.Entry<String, ?> entry : map.entrySet()) {
            String key = entry.getKey();
            try {
                // Each value goes through JSONObject.put, so a null value leaves no key; the first
                // key that fails aborts the whole wrap.
                json.put(key, entry.getValue());
            } catch (JSONException e) {
                throw MLExceptionHandler.encodeJsonError(key, e);
            }
        }
        builder.jsonObject = json;
        return builder;
    }

    public static JSONBuilder wrap(String json) {
        JSONBuilder builder = new JSONBuilder();
        try {
            // Unparseable text yields an empty object instead of an error.
            builder.jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            builder.jsonObject = new JSONObject();
        }
        return builder;

    }

    public static JSONBuilder wrap(JSONObject json) {
        JSONBuilder builder = new JSONBuilder();
        // The given object is used directly, not copied, so later puts also change the caller's
        // object.
        if (json != null) {
            builder.jsonObject = json;
        }
        return builder;
    }

    public JSONBuilder() {
        jsonObject = new JSONObject();
    }

    public int length() {
        return this.jsonObject.length();
    }

    public JSONBuilder putIfNotNull(String key, Object object) {
        if (object == null) return this;
        try {
            jsonObject.put(key, object);
        } catch (JSONException e) {
            throw MLExceptionHandler.encodeJsonError(key, e);
        }
        return this;
    }

    /**
     * Like putIfNotNull, but an encoding failure is logged under tag and the key is skipped.
     */
    public JSONBuilder putIfAvailable(String tag, String key, Object object) {
        if (object == null) return this;
        try {
            jsonObject.put(key, object);
        } catch (JSONException e) {
            MLLog.e(tag, "Unable to encode " + key);
        }
        return this;
    }

    public JSONBuilder putIfNotEmpty(String key, Map<?, ?> object) {
        try {
            if (object == null || object.isEmpty()) return this;
            // The map is converted to a nested JSONObject; an empty map adds no key.
            jsonObject.put(key, new JSONObject(object));
        } catch (JSONException e) {
            throw MLExceptionHandler.encodeJsonError(key, e);
        }
        return this;
    }

    public JSONBuilder putIfNotEmpty(String key, JSONObject object) {
        try {
            if (object == null || object.length() == 0) return this;
            jsonObject.put(key, object);
        } catch (JSONException e) {
            throw MLExceptionHandler.encodeJsonError(key, e);
        }
        return this;
    }

    /**
     * Zero and negative values are skipped, so 0 adds nothing and 5 adds 5.
     */
    public JSONBuilder putIfLargerThanZero(String key, long value) {
        if (value <= 0) return this;
        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {
            throw MLExceptionHandler.encodeJsonError(key, e);
        }
        return this;
    }

    /**
     * Unlike the other puts, a null value is passed on to JSONObject.put, which removes any
     * existing entry for key.
     */
    public JSONBuilder putAlways(String key, Object value) {
        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {
            throw MLExceptionHandler.encodeJsonError(key, e);
        }
        return this;
    }

    /**
     * Returns the live object, so further puts on this builder show up in it.
     */
    public JSONObject build() {
        return jsonObject;
    }

    public String buildString() {
        return MLUtils.getString(jsonObject);
    }

    @Override
    public String toString() {
        return jsonObject.toString();
    }
}
