package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Weibo SDK's message: text, picture and one media object.
 */
public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
    public BaseMediaObject mediaObject;
}
