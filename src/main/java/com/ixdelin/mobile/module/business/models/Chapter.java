package com.ixdelin.mobile.module.business.models;

/**
 * A chapter of an audio product: its place in the product (from 0), title, length in seconds, and whether
 * it can be heard without buying the product.
 */
public class Chapter {
    private int index;
    private String title;
    private int duration;
    private boolean free;

    public int getIndex() {
        return index;
    }

    public String getTitle() {
        return title;
    }

    public int getDuration() {
        return duration;
    }

    public boolean isFree() {
        return free;
    }
}
