package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Weibo SDK's picture of a share, by its local path.
 */
public class ImageObject extends BaseMediaObject {
    public String imagePath;
}
