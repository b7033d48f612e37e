package com.ixdelin.mobile.module.common.models;

import java.util.List;

/**
 * A CMS article: its type (1 text, 2 pictures, 3 video), the model (the CMS module's category) it belongs
 * to, and for the signed-in user whether it is paid with points (isPay, xIntegral), whether it was bought
 * (pay) and until when (expirationTime, 0 for ever), measured against the server's time (serviceTime).
 */
public class Cms {
    private String id;
    private String title;
    private String describe;
    private String img;
    private int type;
    private String model;
    private boolean isPay;
    private boolean pay;
    private long xIntegral;
    private long serviceTime;
    private long expirationTime;
    private String content;
    private List<String> images;
    private String videoUrl;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescribe() {
        return describe;
    }

    public String getImg() {
        return img;
    }

    public int getType() {
        return type;
    }

    public String getModel() {
        return model;
    }

    public boolean getIsPay() {
        return isPay;
    }

    public boolean getPay() {
        return pay;
    }

    public void setPay(boolean pay) {
        this.pay = pay;
    }

    public long getXIntegral() {
        return xIntegral;
    }

    public long getServiceTime() {
        return serviceTime;
    }

    public long getExpirationTime() {
        return expirationTime;
    }

    public String getContent() {
        return content;
    }

    public List<String> getImages() {
        return images;
    }

    public String getVideoUrl() {
        return videoUrl;
    }
}
