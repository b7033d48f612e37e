/*
 * Builds the Bundle of parameters for a QZone share from the ShareItem fields, or returns a Bundle
 * given to the constructor. asMessage routes by which fields are present. A local video file is
 * shared when videoUrl is set, and an image-text post with a link when actionUrl is set. Otherwise
 * it builds a plain post (req_type 3) carrying the description and images. Both post kinds gather
 * images the same way, from imageUrl, imagePath and the optional list. That list must be set
 * through setImagePathList before asMessage is called to take effect.
 */
package com.dalvomex.social.thirdparty.param;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.dalvomex.exception.MLException;

import java.io.File;
import java.util.ArrayList;

public class QZoneShareItem extends ShareItem<Bundle> {

    private Bundle bundle;
    /**
     * Extra local image paths. Only entries whose file exists reach the Bundle, and a null or
     * empty list adds nothing.
     */
    private ArrayList<String> imagePathList;

    public QZoneShareItem(String text, String imagePath, String imageUrl, String description, String videoUrl,
                          String musicUrl, String actionUrl, Bitmap bitmap, boolean isTimeLine) {
        super(text, imagePath, imageUrl, description, videoUrl, musicUrl, actionUrl, bitmap, isTimeLine);
    }

    public QZoneShareItem(Bundle bundle) {
        this.bundle = bundle;
    }

    public QZoneShareItem(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setImagePathList(ArrayList<String> imagePathList) {
        this.imagePathList = imagePathList;
    }

    public QZoneShareItem(ShareItem item) {
        this(item.text, item.imagePath, item.imageUrl, item.description, item.videoUrl, item.musicUrl, item.actionUrl,
                item.bitmap, item.isTimeLine);
    }

    @Override
    public Bundle asMessage() throws MLException {

        if (bundle != null) {
            return bundle;
        }

        // videoUrl is checked first, so an item with both a video and an actionUrl is shared as a
        // video.
        if (!TextUtils.isEmpty(videoUrl)) {  //视频分享
            return asVideoMessage();
        } else if (!TextUtils.isEmpty(actionUrl)) {//图文分享
            return asImageTextMessage();
        } else {//说说分享
            return asShuoShuoMessage();
        }
    }

    /**
     * Unlike the image-text post, this writes description as is, even when null, and sets no title
     * or link.
     */
    private Bundle asShuoShuoMessage() {

        Bundle params = new Bundle();
        params.putInt("req_type", 3);
        params.putString("summary", description);

        // The list order is imageUrl, then imagePath, then the extra paths. The list may end up
        // empty, and the key is still put.
        ArrayList<String> imgUrls = new ArrayList<>();

        // Only an address starting with http is kept. A local path placed in imageUrl is dropped
        // here.
        if (!TextUtils.isEmpty(imageUrl) && imageUrl.startsWith("http")) {
            imgUrls.add(imageUrl);
        }

        if (!TextUtils.isEmpty(imagePath) && new File(imagePath).exists()) {
            imgUrls.add(imagePath);
        }

        if (imagePathList != null && imagePathList.size() > 0) {
            for (String item : imagePathList) {
                if (new File(item).exists()) {
                    imgUrls.add(item);
                }
            }
        }

        params.putStringArrayList("imageUrl", imgUrls);

        return params;
    }

    private Bundle asVideoMessage() throws MLException {

        // videoUrl must name an existing local file. Otherwise this throws instead of sharing.
        final File file = new File(videoUrl);

        if (file.exists()) {

            Bundle bundle = new Bundle();
            bundle.putInt("req_type", 4);
            bundle.putString("summary", description);
            bundle.putString("videoPath", videoUrl);

            return bundle;
        } else {
            throw new MLException("视频分享文件错误");
        }

    }


    public Bundle asImageTextMessage() throws MLException {

        Bundle bundle = new Bundle();
        bundle.putInt("req_type", 1);

        // Defaults are written back into the item's own fields, so the item keeps them after this
        // call.
        if (TextUtils.isEmpty(text)) {
            text = "分享标题";
        }

        if (description == null) {
            description = "";
        }

        bundle.putString("title", text);
        bundle.putString("summary", description);

        bundle.putString("targetUrl", actionUrl);

        ArrayList<String> imgUrls = new ArrayList<>();

        if (!TextUtils.isEmpty(imageUrl) && imageUrl.startsWith("http")) {
            imgUrls.add(imageUrl);
        }
        if (!TextUtils.isEmpty(imagePath) && new File(imagePath).exists()) {
            imgUrls.add(imagePath);
        }
        if (imagePathList != null && imagePathList.size() > 0) {
            for (String item : imagePathList) {
                if (new File(item).exists()) {
                    imgUrls.add(item);
                }
            }
        }
        bundle.putStringArrayList("imageUrl", imgUrls);

        return bundle;
    }

}
