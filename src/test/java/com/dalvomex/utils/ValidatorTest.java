/*
 * Checks the error and argument helpers: MLExceptionHandler and Validator turn server answers into
 * exceptions, Validator's static assertions reject bad arguments with specific exception types,
 * and JSONBuilder skips null, empty or non-positive values. Each test builds its own inputs, so
 * the tests share no state and need no order. The private expect helper runs a lambda and fails
 * the test unless it throws an instance of the given type.
 */
package com.dalvomex.utils;

import com.dalvomex.exception.MLException;
import com.dalvomex.exception.MLExceptionHandler;
import com.dalvomex.exception.MLServerException;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class ValidatorTest {

    @Test
    public void serverErrorsAreReadFromTheAnswer() throws Exception {
        // The answer is a JSON body with errorCode and errorMessage, and apiError reads both into
        // the exception's code and message.
        MLServerException e = MLExceptionHandler.apiError("{\"errorCode\":403,\"errorMessage\":\"no access\"}");
        assertEquals(403, e.getCode());
        assertEquals("no access", e.getMessage());
        // A body that is not JSON still yields an exception, and the raw text becomes its message.
        assertEquals("<html>", MLExceptionHandler.apiError("<html>").getMessage());

        MLException failed = Validator.validate(new JSONObject("{\"errorCode\":7,\"errorMessage\":\"bad\"}"));
        assertEquals(7, failed.getCode());
        assertEquals("bad", failed.getMessage());
        // An errorCode of 0 counts as no error, so validate returns null rather than an exception.
        assertNull(Validator.validate(new JSONObject("{\"errorCode\":0,\"errorMessage\":\"\"}")));

        Validator.assertSuccess(new JSONObject("{\"success\":true}"));
        try {
            Validator.assertSuccess(new JSONObject("{\"success\":false}"));
            // Reached only if assertSuccess accepted success:false, which must fail the test.
            fail();
        } catch (MLException expected) {
        }

        Validator validator = new Validator();
        assertTrue(validator.isTimeoutException(MLExceptionHandler.timeoutError()));
        // The connect check depends on the exception's class: the same code 100 and message pass
        // for MLServerException and fail for plain MLException.
        assertTrue(validator.isConnectException(new MLServerException(100, "refused")));
        assertFalse(validator.isConnectException(new MLException(100, "refused")));
    }

    @Test
    public void assertionsRejectMissingEmptyAndOutOfRangeValues() {
        // With the third argument true an empty string passes, while the two-argument call below
        // rejects the same empty string.
        Validator.assertNotNull("", "name", true);
        expect(NullPointerException.class, () -> Validator.assertNotNull(null, "name", true));
        expect(NullPointerException.class, () -> Validator.assertNotNull("", "name"));
        // Empty collections and maps count as missing, the same as null, and raise
        // NullPointerException.
        expect(NullPointerException.class, () -> Validator.assertNotNull(Collections.emptyList(), "list"));
        expect(NullPointerException.class, () -> Validator.assertNotNull(new HashMap<String, String>(), "map"));
        // Zero is rejected as not positive; assertIsPositiveNumberOrZero accepts it and rejects
        // -1.
        expect(RuntimeException.class, () -> Validator.assertIsPositiveNumber(0, "n"));
        Validator.assertIsPositiveNumberOrZero(0, "n");
        expect(RuntimeException.class, () -> Validator.assertIsPositiveNumberOrZero(-1, "n"));
        expect(IllegalArgumentException.class, () -> Validator.assertTrue(false, "m"));
        // The value 3 is larger than the limit 2, so the check throws.
        expect(IllegalArgumentException.class, () -> Validator.assertNotLargerThan(3, 2, "n"));
    }

    @Test
    public void jsonBuilderPutsOnlyWhatIsThereAndMapsAsObjects() throws Exception {
        Map<String, Object> extra = new HashMap<String, Object>();
        extra.put("a", 1);
        JSONObject json = new JSONBuilder()
                .putIfNotNull("missing", null)
                .putIfNotEmpty("empty", new HashMap<String, Object>())
                .putIfNotEmpty("extra", extra)
                .putIfLargerThanZero("zero", 0)
                .putIfLargerThanZero("size", 5)
                .putAlways("name", "n")
                .build();
        // Of the six puts only three land: missing (null), empty (empty map) and zero (0) are
        // skipped, which leaves extra, size and name.
        assertEquals(3, json.length());
        assertEquals(1, json.getJSONObject("extra").getInt("a"));
        assertEquals(5, json.getLong("size"));
        // A Map value is written as a nested JSON object, not as its toString text.
        assertEquals("{\"extra\":{\"a\":1}}", new JSONBuilder().putIfNotEmpty("extra", extra).buildString());
        // wrap turns unparseable text into an empty object instead of throwing.
        assertEquals(0, JSONBuilder.wrap("not json").length());
    }

    private static void expect(Class<? extends Throwable> type, Runnable runnable) {
        try {
            runnable.run();
        } catch (Throwable t) {
            // The throwable's toString is the failure message, so a wrong type shows what was
            // actually thrown.
            assertTrue(t.toString(), type.isInstance(t));
            return;
        }
        // Reached only when the runnable returned without throwing.
        fail("expected " + type.getSimpleName());
    }
}
