package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Weibo SDK's video share: its data URL and duration in seconds.
 */
public class VideoObject extends BaseMediaObject {
    public String dataUrl;
    public int duration;
}
