package com.ixdelin.mobile.module.feed.models;

/**
 * A picture of a post, with its size in pixels (0 when unknown).
 */
public class Image {
    public String url;
    public int width;
    public int height;
}
