package com.ixdelin.mobile.module.forum.models;

/**
 * A banner of the forum home: its picture, and the post or board it opens (id), under the rules of that
 * board.
 */
public class Banner {
    private String id;
    private String url;
    private boolean post;
    private boolean notRegisterInPost;
    private boolean notRegisterInBoard;
    private boolean attentionIn;
    private boolean attentionBoard;

    public Banner(String id, String url, boolean post, Board board) {
        this.id = id;
        this.url = url;
        this.post = post;
        this.notRegisterInPost = board.isNotRegisterInBoard();
        this.notRegisterInBoard = board.isNotRegisterInBoard();
        this.attentionIn = board.isAttentionIn();
        this.attentionBoard = board.isAttentionBoard();
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public boolean isPost() {
        return post;
    }

    public boolean isNotRegisterInPost() {
        return notRegisterInPost;
    }

    public boolean isNotRegisterInBoard() {
        return notRegisterInBoard;
    }

    public boolean isAttentionIn() {
        return attentionIn;
    }

    public boolean isAttentionBoard() {
        return attentionBoard;
    }

    public void setAttentionBoard(boolean attentionBoard) {
        this.attentionBoard = attentionBoard;
    }
}
