/*
 * Wraps ContentValues so that absent values are left out instead of being written as NULL. String
 * values are added only when MLUtils.isNotNullAndNotEmpty accepts them.
 */
package com.dalvomex.internal.database;

import android.content.ContentValues;

import com.dalvomex.utils.MLUtils;

public class NotNullContentValues {
    private ContentValues values;

    public NotNullContentValues() {
        values = new ContentValues();
    }

    public void putStringIfNotNull(String key, String value) {
        if (MLUtils.isNotNullAndNotEmpty(value)) {
            values.put(key, value);
        }
    }



    public void putLongIfNotNull(String key, Long value) {
        if (value == null) {
            return;
        }
        values.put(key, value);
    }

    public void putIntIfNotNull(String key, Integer value) {
        if (value == null) {
            return;
        }
        values.put(key, value);
    }


    /**
     * Returns the wrapped instance itself, so any later put calls show up in it.
     */
    public ContentValues getValues() {
        return values;
    }
}
