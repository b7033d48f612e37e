/*
 * Collects share fields through chained setters, each returning the same builder. createShareItem
 * then passes them to the nine-field ShareItem constructor. Unset fields stay null, and isTimeLine
 * stays false unless shareTimeLine is called.
 */
package com.dalvomex.social.thirdparty.param;

import android.graphics.Bitmap;

public class ShareItemBuilder {
    private String text; //分享文字
    private String imagePath; //分享图片本地路径
    private String imageUrl; //分享图片链接路径
    private String description;//分享描述
    private String videoUrl;//视频分享地址
    /**
     * Named audio here, but createShareItem stores it in the item's musicUrl field.
     */
    private String audioUrl;//音频分享地址
    private String actionUrl;//视频或者网页分享地址
    private Bitmap bitmap; //缩略图片
    private boolean isTimeLine;//是否分享到朋友圈


    public ShareItemBuilder() {
    }

    public ShareItemBuilder shareTimeLine(boolean isTimeLine) {
        this.isTimeLine = isTimeLine;
        return this;
    }

    public ShareItemBuilder text(String text) {
        this.text = text;
        return this;
    }

    public ShareItemBuilder imagePath(String imagePath) {
        this.imagePath = imagePath;
        return this;
    }

    public ShareItemBuilder imageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public ShareItemBuilder description(String description) {
        this.description = description;
        return this;
    }

    public ShareItemBuilder videoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
        return this;
    }

    public ShareItemBuilder audioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
        return this;
    }

    public ShareItemBuilder actionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
        return this;
    }


    public ShareItemBuilder bitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        return this;
    }

    /**
     * Builds a plain ShareItem with no miniProgram, since the builder has no setter for it.
     * Calling it again yields a new item with the same values.
     */
    public ShareItem createShareItem() {

        return new ShareItem(text, imagePath, imageUrl, description, videoUrl, audioUrl, actionUrl, bitmap, isTimeLine);
    }
}
