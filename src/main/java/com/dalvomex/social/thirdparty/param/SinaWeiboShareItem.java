/*
 * Converts a ShareItem into a Weibo SDK WeiboMultiMessage, unless a ready message was passed to
 * the constructor, which is then returned as is. Parts are added independently. A text object is
 * added when text is non-empty, and an image object when imagePath names an existing file. At most
 * one media object is added, chosen in the order video, music, web page. Every media branch needs
 * a cover bitmap and throws without it. Defaults are written into the item's text and description
 * fields, so a default title set by the image branch also becomes the media title.
 */
package com.dalvomex.social.thirdparty.param;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.dalvomex.exception.MLException;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.MusicObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.VideoObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

import java.io.File;
import java.util.UUID;

public class SinaWeiboShareItem extends ShareItem<WeiboMultiMessage> {


    /**
     * Set only by the message constructor. When present, asMessage returns it immediately.
     */
    private WeiboMultiMessage multiMessage;

    public SinaWeiboShareItem(String text, String imagePath, String imageUrl, String description, String videoUrl,
                              String musicUrl, String actionUrl, Bitmap bitmap, boolean isTimeLine) {
        super(text, imagePath, imageUrl, description, videoUrl, musicUrl, actionUrl, bitmap, isTimeLine);
    }

    public SinaWeiboShareItem(WeiboMultiMessage multiMessage) {
        this.multiMessage = multiMessage;
    }

    public SinaWeiboShareItem(String imagePath) {
        this.imagePath = imagePath;
    }

    public SinaWeiboShareItem(ShareItem item) {
        this(item.text, item.imagePath, item.imageUrl, item.description, item.videoUrl, item.musicUrl, item.actionUrl,
                item.bitmap, item.isTimeLine);
    }


    @Override
    public WeiboMultiMessage asMessage() throws MLException {

        if (multiMessage != null) {
            return multiMessage;
        }

        // This local variable hides the field. Only the new message is filled and returned, and
        // the field stays null.
        final WeiboMultiMessage multiMessage = new WeiboMultiMessage();

        // The text check runs before any default is assigned, so a default title never becomes a
        // text object.
        if (!TextUtils.isEmpty(text)) {
            TextObject textObject = new TextObject();
            textObject.text = text;
            multiMessage.textObject = textObject;
        }

        if (!TextUtils.isEmpty(imagePath)) { //处理分享图片

            final File imgFile = new File(imagePath);

            // A non-empty imagePath whose file is missing aborts the whole share, even if the text
            // or media parts would still work.
            if (!imgFile.exists()) {
                throw new MLException("图片分享地址错误！");
            }

            if (TextUtils.isEmpty(text)) {
                text = "分享图片";
            }
            if (description == null) {
                description = "";
            }

            ImageObject imageObject = new ImageObject();
            imageObject.title = text;
            imageObject.imagePath = imagePath;
            imageObject.description = description;
            multiMessage.imageObject = imageObject;
        }

        // This is an else-if chain. With both videoUrl and musicUrl set, only the video is
        // attached and the music is dropped.
        if (!TextUtils.isEmpty(videoUrl)) { //分享视频
            if (bitmap == null) {
                throw new MLException("微博分享视频，需要封面图片");
            }

            if (TextUtils.isEmpty(text)) {
                text = "分享视频";
            }

            if (description == null) {
                description = "";
            }

            VideoObject videoObject = new VideoObject();
            // Each call draws a fresh random identifier, so two builds of the same item give
            // different ids.
            videoObject.identify = UUID.randomUUID().toString();
            videoObject.title = text;
            videoObject.description = description;
            videoObject.dataUrl = actionUrl;
            videoObject.actionUrl = videoUrl;
            videoObject.duration = 10;
            videoObject.setThumbImage(bitmap);
            multiMessage.mediaObject = videoObject;

        } else if (!TextUtils.isEmpty(musicUrl)) { //音频分享

            if (bitmap == null) {
                throw new MLException("微博分享音乐，需要封面图片");
            }
            MusicObject musicObject = new MusicObject();

            if (TextUtils.isEmpty(text)) {
                text = "分享音乐";
            }
            if (description == null) {
                description = "";
            }

            musicObject.identify = UUID.randomUUID().toString();
            musicObject.title = text;
            musicObject.description = description;

            musicObject.actionUrl = musicUrl;
            musicObject.setThumbImage(bitmap);
            musicObject.dataUrl = actionUrl;
            musicObject.duration = 10;

            multiMessage.mediaObject = musicObject;

        } else if (!TextUtils.isEmpty(actionUrl)) { //网页分享
            if (bitmap == null) {
                throw new MLException("微博分享网页，需要封面图片");
            }

            if (TextUtils.isEmpty(text)) {
                text = "分享网页";
            }

            if (description == null) {
                description = "";
            }

            WebpageObject webpageObject = new WebpageObject();
            webpageObject.identify = UUID.randomUUID().toString();
            webpageObject.title = text;
            webpageObject.description = description;
            webpageObject.setThumbImage(bitmap); //封面图片
            webpageObject.actionUrl = actionUrl;
            webpageObject.defaultText = "Webpage";
            multiMessage.mediaObject = webpageObject;
        }

        // When every field is empty, this returns a message with no parts set rather than
        // throwing.
        return multiMessage;

    }
}
