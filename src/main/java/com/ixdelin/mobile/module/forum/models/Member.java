package com.ixdelin.mobile.module.forum.models;

/**
 * A member, handed to the IM's user info screen as JSON.
 */
public class Member {
    private String id;
    private String nickName;
    private String icon;
}
