package com.dalvomex.utils;

import com.dalvomex.exception.MLException;
import com.dalvomex.exception.MLExceptionHandler;
import com.dalvomex.exception.MLServerException;
import com.dalvomex.exception.MLTimeoutException;

import java.util.Collection;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Validator {
    public static void assertNotNull(Object o, final String parameterName) {
        Validator.assertNotNull(o, parameterName, false);
    }

    /**
     * null is rejected whatever nullAllowed is. nullAllowed=true only lets empty strings,
     * collections and maps through. Failures throw NullPointerException with the message
     * "<parameterName> <reason>".
     */
    public static void assertNotNull(Object o, final String parameterName, boolean nullAllowed) {
        boolean isNull = false;
        String reason = null;

        if (o == null) {
            isNull = true;
            reason = "cannot be missing.";
        }

        if (!isNull && !nullAllowed) {
            if (o instanceof String) {
                if ("".equals(o)) {
                    reason = "cannot be empty";
                    isNull = true;
                }
            } else if (o instanceof Collection<?>) {
                if (((Collection<?>) o).isEmpty()) {
                    reason = "cannot be empty";
                    isNull = true;
                }
            } else if (o instanceof Map<?, ?>) {
                if (((Map<?, ?>) o).isEmpty()) {
                    reason = "cannot be empty";
                    isNull = true;
                }
            }
        }

        if (isNull) {
            throw new NullPointerException(parameterName + " " + reason);
        }
    }

    /**
     * Throw a runtime exception if the number is <= 0.
     *
     * @param number     The number to be compared.
     * @param objectName The name of the number chekced.
     */
    public static void assertIsPositiveNumber(final Number number, String objectName) {
        // Compares via doubleValue, so any Number subclass works. NaN passes, because NaN <= 0 is
        // false.
        if (number.doubleValue() <= 0) {
            throw new RuntimeException(objectName + " can not be less than or equal to 0.");
        }
    }

    /**
     * Throw a runtime exception if the number is < 0.
     *
     * @param number     The number to be compared.
     * @param objectName The name of the number chekced.
     */
    public static void assertIsPositiveNumberOrZero(final Number number, String objectName) {
        if (number.doubleValue() < 0) {
            throw new RuntimeException(objectName + " can not be negative number.");
        }
    }

    /**
     * Throw a runtime exception if the condition is false.
     */
    public static void assertTrue(boolean condition, String message) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * Throw a runtime exception if the number is larger than the limit.
     *
     * @param number     The number to be compared.
     * @param limit      The limit number.
     * @param objectName The name of the number chekced.
     */
    public static void assertNotLargerThan(final int number, final int limit, String objectName) {
        if (number > limit) {
            throw new IllegalArgumentException(objectName + " can not be larger than " + limit);
        }
    }

    /**
     * Returns the error, not throws it. It is non-null only when both keys exist and errorCode is
     * non-zero. A non-numeric errorCode reads as 0 through optInt, so null is returned. A
     * malformed field is rethrown as a runtime error via parseJsonError.
     */
    public static MLException validate(JSONObject jsonObject) {
        if (jsonObject.has("errorMessage")
                && jsonObject.has("errorCode")) {
            try {
                if (jsonObject.optInt("errorCode") != 0) {
                    return new MLException(jsonObject.getInt("errorCode"),
                            jsonObject.getString("errorMessage"));
                }
            } catch (JSONException e) {
                throw MLExceptionHandler.parseJsonError(e);
            }
        }
        return null;
    }

    /**
     * Unlike the rest of the class, these two are instance methods.
     */
    public boolean isTimeoutException(MLException e) {
        return e instanceof MLTimeoutException;
    }

    public boolean isConnectException(MLException e) {
        // A server exception with code 100 is treated as a connection failure.
        return e instanceof MLServerException && 100 == e.getCode();
    }

    /**
     * A missing or false "success" throws the generic unknown error.
     */
    public static void assertSuccess(JSONObject jsonObject) throws MLException {
        if (!jsonObject.has("success") || !jsonObject.optBoolean("success")) {
            throw MLExceptionHandler.unknownError();
        }
    }
}
