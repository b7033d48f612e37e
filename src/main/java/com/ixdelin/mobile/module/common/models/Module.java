package com.ixdelin.mobile.module.common.models;

import java.io.Serializable;

/**
 * A module of the app as the module list (res/values/modules.xml) configures it: its title, icon, the
 * class of its screen and its tag.
 */
public class Module implements Serializable {
    private final String title;
    private final int drawableResID;
    private final String activityClassFullName;
    private final String tag;

    public Module(String title, int drawableResID, String activityClassFullName, String tag) {
        this.title = title;
        this.drawableResID = drawableResID;
        this.activityClassFullName = activityClassFullName;
        this.tag = tag;
    }

    public String getTitle() {
        return title;
    }

    public int getDrawableResID() {
        return drawableResID;
    }

    public String getActivityClassFullName() {
        return activityClassFullName;
    }

    public String getTag() {
        return tag;
    }
}
