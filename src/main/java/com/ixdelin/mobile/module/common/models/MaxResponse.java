package com.ixdelin.mobile.module.common.models;

import java.util.List;

/**
 * One page of a list from the backend, with the count of the whole list.
 */
public class MaxResponse<T> {
    private List<T> results;
    private int count;

    public List<T> getResults() {
        return results;
    }

    public int getCount() {
        return count;
    }
}
