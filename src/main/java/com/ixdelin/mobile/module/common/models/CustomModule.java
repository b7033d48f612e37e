package com.ixdelin.mobile.module.common.models;

/**
 * A module that is a web page of the app's own.
 */
public class CustomModule extends Module {
    private final String url;

    public CustomModule(String title, int drawableResID, String activityClassFullName, String tag, String url) {
        super(title, drawableResID, activityClassFullName, tag);
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
