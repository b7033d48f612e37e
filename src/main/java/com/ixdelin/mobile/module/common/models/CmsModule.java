package com.ixdelin.mobile.module.common.models;

/**
 * A module that shows one CMS category's articles. A purchase of its paid articles holds for ever, or
 * for its validity (days) when it has one.
 */
public class CmsModule extends Module {
    private final String categoryId;
    private final String validity;

    public CmsModule(String title, int drawableResID, String activityClassFullName, String tag, String categoryId, String validity) {
        super(title, drawableResID, activityClassFullName, tag);
        this.categoryId = categoryId;
        this.validity = validity;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public boolean isForever() {
        return validity == null || validity.isEmpty();
    }

    public String getValidity() {
        return validity;
    }
}
