/*
 * Turns a ShareItem into a WeChat SendMessageToWX.Req, or returns a request given to the
 * constructor. asMessage picks one kind by a fixed priority: mini program, video, music, web link,
 * image, then text. Lower-ranked fields are ignored when a higher one is set. Each builder fills a
 * default title and description into the item's own fields and wraps a WeChat media object in a
 * WXMediaMessage. Most builders then pass it to createReq, which stamps a transaction and picks
 * the timeline or chat scene from isTimeLine. Bitmaps become thumbnail bytes through
 * bmpToByteArray.
 */
package com.dalvomex.social.thirdparty.param;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.dalvomex.exception.MLException;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class WechatShareItem extends ShareItem<SendMessageToWX.Req> {

    /**
     * When set, asMessage returns it without reading any other field.
     */
    private SendMessageToWX.Req req;

    public WechatShareItem(String text, String imagePath, String imageUrl, String description, String videoUrl,
                           String musicUrl, String actionUrl, Bitmap bitmap, boolean isTimeLine) {
        super(text, imagePath, imageUrl, description, videoUrl, musicUrl, actionUrl, bitmap, isTimeLine);
    }

    public WechatShareItem(SendMessageToWX.Req req) {
        this.req = req;
    }


    /**
     * Uses the no-argument ShareItem constructor, so only imagePath and isTimeLine are set.
     * asMessage then reaches the image branch when imagePath is non-empty.
     */
    public WechatShareItem(String imagePath, boolean isTimeLine) {
        this.imagePath = imagePath;
        this.isTimeLine = isTimeLine;
    }

    public WechatShareItem(ShareItem item) {
        this(item.text, item.imagePath, item.imageUrl, item.description, item.videoUrl, item.musicUrl, item.actionUrl,
                item.bitmap, item.isTimeLine);
        // Unlike the other platform items, this one carries the mini program over, so asMessage
        // can route to it.
        miniProgram = item.miniProgram;
    }


    @Override
    public SendMessageToWX.Req asMessage() throws MLException {

        if (req != null) {
            return req;
        }

        // Example: an item with both actionUrl and imagePath set is shared as a web link, and the
        // image is not sent.
        if (miniProgram != null) {
            return asMiniProgramMessage();
        } else if (!TextUtils.isEmpty(videoUrl)) {//分享视频
            return asVideoMessage();
        } else if (!TextUtils.isEmpty(musicUrl)) { //分享音频
            return asMusicMessage();
        } else if (!TextUtils.isEmpty(actionUrl)) {//分享网页链接
            return asUrlActionMessage();
        } else if (!TextUtils.isEmpty(imagePath)) {//分享图片
            return asImageMessage();
        } else { //分享文字
            return asTextMessage();
        }

    }

    /**
     * Builds its own request instead of using createReq, so the scene is always a chat session
     * whatever isTimeLine says.
     */
    private SendMessageToWX.Req asMiniProgramMessage() throws MLException {

        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        miniProgramObj.webpageUrl = miniProgram.webpageUrl;
        miniProgramObj.userName = miniProgram.userName;
        miniProgramObj.path = miniProgram.path;
        miniProgramObj.withShareTicket = miniProgram.withShareTicket;
        miniProgramObj.miniprogramType = miniProgram.miniprogramType;

        WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
        if (bitmap != null) {
            msg.thumbData = bmpToByteArray(bitmap, false);
        }

        if (TextUtils.isEmpty(text)) {
            text = "链接分享";
        }

        if (description == null) {
            description = "";
        }

        msg.title = text;
        msg.description = description;

        final SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;

        return req;
    }

    private SendMessageToWX.Req asTextMessage() throws MLException {

        if (TextUtils.isEmpty(text)) {
            text = "文本分享";
        }

        if (description == null) {
            description = "";
        }

        WXTextObject textObj = new WXTextObject();
        textObj.text = text;

        WXMediaMessage msg = new WXMediaMessage();
        msg.title = text;
        msg.mediaObject = textObj;
        msg.description = description;
        return createReq(msg);
    }

    public SendMessageToWX.Req asImageMessage() throws MLException {


        final File img = new File(imagePath);

        // A missing file throws before text or description receive defaults.
        if (!img.exists()) {
            throw new MLException("图片分享地址错误！");
        }

        WXImageObject imgObj = new WXImageObject();
        imgObj.imagePath = imagePath;

        WXMediaMessage msg = new WXMediaMessage();

        if (TextUtils.isEmpty(text)) {
            text = "图片分享";
        }

        if (description == null) {
            description = "";
        }

        msg.title = text;
        msg.mediaObject = imgObj;
        msg.description = description;

        if (bitmap != null) {
            msg.thumbData = bmpToByteArray(bitmap, false);
        }

        return createReq(msg);
    }

    private SendMessageToWX.Req asMusicMessage() throws MLException {

        // Only addresses beginning with http pass. The check runs before any defaults are written,
        // and the video and link builders below apply the same rule.
        if (!musicUrl.startsWith("http")) {
            throw new MLException("音乐地址不合法！");
        }

        WXMusicObject music = new WXMusicObject();
        music.musicUrl = musicUrl;

        WXMediaMessage msg = new WXMediaMessage();
        if (TextUtils.isEmpty(text)) {
            text = "音乐分享";
        }

        if (description == null) {
            description = "";
        }

        msg.mediaObject = music;
        msg.title = text;
        msg.description = description;

        return createReq(msg);
    }

    private SendMessageToWX.Req asVideoMessage() throws MLException {

        if (!videoUrl.startsWith("http")) {
            throw new MLException("视频地址不合法！");
        }

        WXVideoObject video = new WXVideoObject();
        video.videoUrl = videoUrl;

        WXMediaMessage msg = new WXMediaMessage();

        if (TextUtils.isEmpty(text)) {
            text = "视频分享";
        }

        if (description == null) {
            description = "";
        }

        msg.mediaObject = video;
        msg.title = text;
        msg.description = description;
        return createReq(msg);
    }

    private SendMessageToWX.Req asUrlActionMessage() throws MLException {

        if (!actionUrl.startsWith("http")) {
            throw new MLException("地址不合法！");
        }

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = actionUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);

        if (TextUtils.isEmpty(text)) {
            text = "链接分享";
        }

        if (description == null) {
            description = "";
        }

        msg.title = text;
        msg.description = description;
        if (bitmap != null) {
            msg.thumbData = bmpToByteArray(bitmap, false);
        }

        return createReq(msg);
    }


    private SendMessageToWX.Req createReq(WXMediaMessage msg) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction is the current time in milliseconds as text, so two requests built in
        // the same millisecond share one value.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // isTimeLine true sends the request to the timeline scene, and false sends it to a chat
        // session.
        req.scene = isTimeLine ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        return req;
    }

    /**
     * Compresses to PNG, which is lossless, so the quality argument of 100 changes nothing and the
     * whole image is written. With needRecycle true, the caller's bitmap is recycled and can't be
     * drawn again. Every call here passes false, so the item's bitmap stays usable for later
     * builds.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        final ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        byte[] result = output.toByteArray();
        // A failure to close is only printed. The bytes were already copied out, so the result is
        // returned either way.
        try {
            output.close();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
