/*
 * Carries one feed post: who wrote it, when, its type, title, text, pictures, videos, and the
 * signed-in user's like and favourite state with their counts plus the comment count. Only the
 * like and favourite fields and their counts have setters, so they are the only values a screen
 * can change after the post is filled in. The flag and its count are separate fields, and no
 * setter adjusts the other, so a caller toggling a like must update both itself.
 */
package com.ixdelin.mobile.module.feed.models;

import java.util.ArrayList;

/**
 * A post of the feed: its author, type (1 pictures, 2 video), text, media, and the signed-in user's
 * like and favourite with their counts.
 */
public class Post {
    private String objectId;
    private String authorId;
    private String authorName;
    private String authorIcon;
    private String createdAt;
    private int type;
    private String title;
    private String content;
    /**
     * Starts null and no code here initialises it, so readers should allow for a post without
     * pictures; the getter hands out this same list, not a copy.
     */
    private ArrayList<Image> images;
    /**
     * Same as the pictures: may be null, and the getter returns the live list.
     */
    private ArrayList<VideoEntity> videos;
    private boolean like;
    private int likeCount;
    private boolean favorite;
    private int favoriteCount;
    private int commentCount;

    public String getObjectId() {
        return objectId;
    }

    public String getAuthorId() {
        return authorId;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getAuthorIcon() {
        return authorIcon;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public ArrayList<Image> getImages() {
        return images;
    }

    public ArrayList<VideoEntity> getVideos() {
        return videos;
    }

    public boolean isLike() {
        return like;
    }

    /**
     * Changes only the flag; likeCount stays as it was until setLikeCount is called, e.g. liking a
     * post with 4 likes needs setLike(true) and setLikeCount(5).
     */
    public void setLike(boolean like) {
        this.like = like;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public boolean isFavorite() {
        return favorite;
    }

    /**
     * Like setLike, this leaves favoriteCount untouched; pair it with setFavoriteCount to keep the
     * two in step.
     */
    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public int getFavoriteCount() {
        return favoriteCount;
    }

    public void setFavoriteCount(int favoriteCount) {
        this.favoriteCount = favoriteCount;
    }

    public int getCommentCount() {
        return commentCount;
    }
}
