/*
 * Turns the fields of a ShareItem into the Bundle of request parameters for a QQ share, or returns
 * a Bundle given to the constructor unchanged. asMessage picks one of three builders in a fixed
 * order. Audio comes first when musicUrl is set. Next is a pure image when imagePath is set with
 * neither imageUrl nor text. Otherwise it builds a title, summary and link share, which covers
 * image-text, video and web pages. The builders write default values into text and description on
 * the item itself, so later reads of the item see the filled-in values.
 */
package com.dalvomex.social.thirdparty.param;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.dalvomex.exception.MLException;

import java.io.File;

public class QQShareItem extends ShareItem<Bundle> {

    /**
     * When non-null, asMessage returns it as is and ignores every other field. Only the Bundle
     * constructor sets it.
     */
    private Bundle bundle;

    public QQShareItem(String text, String imagePath, String imageUrl, String description, String videoUrl,
                       String musicUrl, String actionUrl, Bitmap bitmap, boolean isTimeLine) {
        super(text, imagePath, imageUrl, description, videoUrl, musicUrl, actionUrl, bitmap, isTimeLine);
    }

    /**
     * Runs the no-argument ShareItem constructor first, so all content fields are null and
     * isTimeLine is false.
     */
    public QQShareItem(Bundle bundle) {
        this.bundle = bundle;
    }

    public QQShareItem(String imagePath) {
        this.imagePath = imagePath;
    }

    /**
     * Copies the nine constructor fields. miniProgram is not carried over.
     */
    public QQShareItem(ShareItem item) {
        this(item.text, item.imagePath, item.imageUrl, item.description, item.videoUrl, item.musicUrl, item.actionUrl,
                item.bitmap, item.isTimeLine);
    }


    @Override
    public Bundle asMessage() throws MLException {

        if (bundle != null) {
            return bundle;
        }

        if (!TextUtils.isEmpty(musicUrl)) {//音频分享
            return asAudioMessage();
        } else if (!TextUtils.isEmpty(imagePath) && TextUtils.isEmpty(imageUrl) && TextUtils.isEmpty(text)) {//图片分享
            return asImageMessage();
        } else { //图文分享，视频分享和网页链接分享
            return asImageTextMessage();
        }
    }

    private Bundle asImageTextMessage() {

        if (TextUtils.isEmpty(text)) {
            text = "文本分享";
        }

        if (description == null) {
            description = "";
        }


        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", text);
        params.putString("summary", description);
        params.putString("targetUrl", actionUrl);

        // A remote imageUrl wins over a local file. A missing local file leaves both image keys
        // out rather than failing the share.
        if (!TextUtils.isEmpty(imageUrl)) {
            params.putString("imageUrl", imageUrl);
        } else if (!TextUtils.isEmpty(imagePath) && new File(imagePath).exists()) {
            params.putString("imageLocalUrl", imagePath);
        }

        return params;
    }

    public Bundle asImageMessage() throws MLException {

        final File file = new File(imagePath);
        if (file.exists()) {
            Bundle params = new Bundle();
            params.putString("imageLocalUrl", imagePath);
            params.putInt("req_type", 5);
            return params;
        } else {
            throw new MLException("图片分享地址错误！");
        }

    }


    private Bundle asAudioMessage() throws MLException {

        // This is only a prefix check, and it throws before any default is written into text or
        // description.
        if (!musicUrl.startsWith("http")) {
            throw new MLException("音乐地址不合法！");
        }

        if (TextUtils.isEmpty(text)) {
            text = "音乐分享";
        }

        if (description == null) {
            description = "";
        }

        Bundle params = new Bundle();
        params.putInt("req_type", 2);
        params.putString("title", text);
        params.putString("summary", description);
        params.putString("targetUrl", actionUrl);
        params.putString("imageUrl", imageUrl);
        params.putString("audio_url", musicUrl);
        return params;
    }

}
