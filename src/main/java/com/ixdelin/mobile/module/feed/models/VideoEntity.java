package com.ixdelin.mobile.module.feed.models;

/**
 * A video of a post: its address and its cover picture with the cover's size (0 when unknown).
 */
public class VideoEntity {
    private String url;
    private String cover;
    private int coverWidth;
    private int coverHeight;

    public String getUrl() {
        return url;
    }

    public String getCover() {
        return cover;
    }

    public int getCoverWidth() {
        return coverWidth;
    }

    public void setCoverWidth(int coverWidth) {
        this.coverWidth = coverWidth;
    }

    public int getCoverHeight() {
        return coverHeight;
    }

    public void setCoverHeight(int coverHeight) {
        this.coverHeight = coverHeight;
    }
}
