package com.ixdelin.mobile.module.forum.models;

/**
 * A banner of the forum home: its picture, and the post or board it opens (id), under the rules of that
 * board.
 */
public class Banner {
    private String id;
    private String url;
    private boolean post;
    private Board board;

    public Banner(String id, String url, boolean post, Board board) {
        this.id = id;
        this.url = url;
        this.post = post;
        this.board = board;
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
        return board.isNotRegisterInBoard();
    }

    public boolean isNotRegisterInBoard() {
        return board.isNotRegisterInBoard();
    }

    public boolean isAttentionIn() {
        return board.isAttentionIn();
    }

    public boolean isAttentionBoard() {
        return board.isAttentionBoard();
    }

    public void setAttentionBoard(boolean attentionBoard) {
        board.setAttentionBoard(attentionBoard);
    }
}
