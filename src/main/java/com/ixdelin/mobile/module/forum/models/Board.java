package com.ixdelin.mobile.module.forum.models;

import java.io.Serializable;

/**
 * A board (社团) of the forum, as the backend gives it for the signed-in user: whether guests may enter it
 * (notRegisterInBoard), whether it must be followed before entering (attentionIn) and whether the user
 * follows it (attentionBoard).
 */
public class Board implements Serializable {
    private String id;
    private String title;
    private String brief;
    private String pic;
    private int followNum;
    private int postNum;
    private boolean notRegisterInBoard;
    private boolean attentionIn;
    private boolean attentionBoard;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getBrief() {
        return brief;
    }

    public String getPic() {
        return pic;
    }

    public int getFollowNum() {
        return followNum;
    }

    public int getPostNum() {
        return postNum;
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
