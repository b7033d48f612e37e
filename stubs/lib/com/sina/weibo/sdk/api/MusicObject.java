package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Weibo SDK's music share: its data URL and duration in seconds.
 */
public class MusicObject extends BaseMediaObject {
    public String dataUrl;
    public int duration;
}
