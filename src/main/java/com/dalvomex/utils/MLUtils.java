/*
 * Static helpers: a test for a null or empty string, a JSON object's text (null for null), a
 * random UUID string, and parsing of the server's UTC timestamps.
 */
package com.dalvomex.utils;

import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public final class MLUtils {

    private MLUtils() {
    }

    public static boolean isNotNullAndNotEmpty(String value) {
        return value != null && value.length() > 0;
    }

    public static String getString(JSONObject jsonObject) {
        return jsonObject == null ? null : jsonObject.toString();
    }

    public static String getUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * Reads the server's ISO 8601 time ("2017-03-01T08:00:00.000Z"); null when it is not one.
     */
    public static Date stringToDate(String value) {
        // A new formatter is made on each call, so no SimpleDateFormat instance is shared between
        // threads; 'Z' is matched as a literal letter, not read as a zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        // Because the Z is only a literal, this zone makes "2017-03-01T08:00:00.000Z" mean 08:00
        // UTC rather than 08:00 device time.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(value);
        } catch (ParseException e) {
            return null;
        }
    }
}
