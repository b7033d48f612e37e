package com.ixdelin.mobile.module.forum.models;

/**
 * A user of the forum, as the IM's user info screen shows them.
 */
public class User {
    private String id;
    private String nickName;
    private String remarkname;
    private String icon;
    private String background;
    private String signature;

    public String getId() {
        return id;
    }

    public String getTrueNickName() {
        return nickName;
    }

    public String getRemarkname() {
        return remarkname;
    }

    public String getIcon() {
        return icon;
    }

    public String getBackground() {
        return background;
    }

    public String getSignature() {
        return signature;
    }
}
