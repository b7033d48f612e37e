/*
 * Holds one comment's author name, text and creation time as strings; the class itself never sets
 * them, so they are read-only through its getters.
 */
package com.ixdelin.mobile.module.feed.models;

/**
 * A comment on a post.
 */
public class Comment {
    private String authorName;
    private String content;
    private String createdAt;

    public String getAuthorName() {
        return authorName;
    }

    public String getContent() {
        return content;
    }

    public String getCreatedAt() {
        return createdAt;
    }
}
