package com.ixdelin.mobile.module.forum.models;

/**
 * A post of a board. type 2 is a vote; essence (精华), recommended (推荐), top (置顶) and bright (highlighted
 * title) are the board's marks on it.
 */
public class Post {
    private String id;
    private String title;
    private String content;
    private int type;
    private boolean essence;
    private boolean recommended;
    private boolean top;
    private boolean bright;
    private int replyCount;
    private User author;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public int getType() {
        return type;
    }

    public boolean isEssence() {
        return essence;
    }

    public boolean isRecommended() {
        return recommended;
    }

    public boolean isTop() {
        return top;
    }

    public boolean isBright() {
        return bright;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public User getAuthor() {
        return author;
    }
}
