/*
 * A Volley Cache that keeps nothing: every method has an empty body and get always returns null,
 * so every lookup is a miss.
 */
package com.dalvomex.external.volley.toolbox;

import com.android.volley.Cache;

public class NoCache implements Cache {
    @Override
    public void initialize() {
    }

    @Override
    public void invalidate(String key, boolean fullExpire) {
    }

    @Override
    public Entry get(String key) {
        return null;
    }

    @Override
    public void put(String key, Entry entry) {
    }

    @Override
    public void remove(String key) {
    }

    @Override
    public void clear() {
    }
}
