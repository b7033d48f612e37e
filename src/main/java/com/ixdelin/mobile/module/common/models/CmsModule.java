package com.ixdelin.mobile.module.common.models;

/**
 * A module that shows one CMS category's articles.
 */
public class CmsModule extends Module {
    private final String categoryId;

    public CmsModule(String title, int drawableResID, String activityClassFullName, String tag, String categoryId) {
        super(title, drawableResID, activityClassFullName, tag);
        this.categoryId = categoryId;
    }

    public String getCategoryId() {
        return categoryId;
    }
}
