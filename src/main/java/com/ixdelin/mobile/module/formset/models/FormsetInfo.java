package com.ixdelin.mobile.module.formset.models;

/**
 * A form the user filled in: its title, when (server time, yyyy-MM-dd'T'HH:mm:ss.SSS), its review status
 * (1 waiting, 2 passed, 3 not passed) and its score, when the form shows one.
 */
public class FormsetInfo {
    private String objectId;
    private String formTitle;
    private String createdAt;
    private int status;
    private boolean showScore;
    private int score;

    public String getObjectId() {
        return objectId;
    }

    public String getFormTitle() {
        return formTitle;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public int getStatus() {
        return status;
    }

    public boolean isShowScore() {
        return showScore;
    }

    public int getScore() {
        return score;
    }
}
