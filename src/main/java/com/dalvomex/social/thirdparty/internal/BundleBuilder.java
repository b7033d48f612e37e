/*
 * Wraps an Android Bundle and fills it through chained calls, storing each non-null value with the
 * typed put that matches its runtime type.
 */
package com.dalvomex.social.thirdparty.internal;

import android.os.Bundle;

import java.util.ArrayList;

public class BundleBuilder {
    private Bundle bundle;

    public BundleBuilder() {
        bundle = new Bundle();
    }

    public static BundleBuilder newBuilder() {
        return new BundleBuilder();
    }

    /**
     * Skips null; Integer, String and ArrayList use the matching typed put, and a value of any
     * other type is dropped without error.
     */
    public BundleBuilder putIfNotNull(String key, Object value) {
        if (value == null) {
            return this;
        }
        if (value instanceof Integer)
            bundle.putInt(key, (Integer) value);
        else if (value instanceof String)
            bundle.putString(key, (String) value);
        else if (value instanceof ArrayList)
            bundle.putStringArrayList(key, (ArrayList<String>) value);
        return this;
    }

}
