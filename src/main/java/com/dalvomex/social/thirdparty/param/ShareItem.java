/*
 * Holds the content of one share: text, images, media addresses, link, thumbnail, target and mini
 * program. Each platform subclass turns that content into its own message type T through
 * asMessage. Items come from the builder, from the nine-field constructor, or from copy.
 * Subclasses take over an existing item through their ShareItem constructors.
 */
package com.dalvomex.social.thirdparty.param;

import android.graphics.Bitmap;

import com.dalvomex.social.entity.MiniProgram;
import com.dalvomex.exception.MLException;

public class ShareItem<T> {

    public String text; //分享文字
    public String imagePath; //分享图片本地路径
    public String imageUrl; //分享图片链接路径
    public String description;//分享描述
    public String videoUrl;//视频分享地址
    public String musicUrl;//音频分享地址
    public String actionUrl;//视频或者网页分享实际地址
    public Bitmap bitmap; //缩略图片
    public boolean isTimeLine;//是否分享到朋友圈
    public MiniProgram miniProgram;//分享小程序

    public ShareItem(String text, String imagePath, String imageUrl, String description, String videoUrl,
                     String musicUrl, String actionUrl, Bitmap bitmap, boolean isTimeLine) {
        this.text = text;
        this.imagePath = imagePath;
        this.imageUrl = imageUrl;
        this.description = description;
        this.videoUrl = videoUrl;
        this.musicUrl = musicUrl;
        this.actionUrl = actionUrl;
        this.bitmap = bitmap;
        this.isTimeLine = isTimeLine;
    }

    @Override
    public String toString() {
        return "ShareItem{" +
                "text='" + text + '\'' +
                ", imagePath='" + imagePath + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", description='" + description + '\'' +
                ", videoUrl='" + videoUrl + '\'' +
                ", musicUrl='" + musicUrl + '\'' +
                ", actionUrl='" + actionUrl + '\'' +
                ", bitmap=" + bitmap +
                ", isTimeLine=" + isTimeLine +
                '}';
    }

    /**
     * Sets all nine fields to null or false. Subclass constructors that take a ready message rely
     * on this.
     */
    public ShareItem() {
        this(null, null, null, null, null, null, null, null, false);
    }


    public static ShareItemBuilder newBuilder() {
        return new ShareItemBuilder();
    }

    /**
     * Returns a plain ShareItem, not the subclass. It shares the same bitmap and miniProgram
     * references rather than duplicating them.
     */
    public ShareItem copy() {
        ShareItem copy = new ShareItem(text, imagePath, imageUrl, description, videoUrl, musicUrl, actionUrl, bitmap, isTimeLine);
        copy.miniProgram = miniProgram;
        return copy;
    }


    /**
     * The base type has no message format, so it returns null. Each platform subclass overrides
     * this.
     */
    public T asMessage() throws MLException {
        return null;
    }
}
