/*
 * Carries what is needed to show one in-app message: the campaign id, a URL or HTML path, a screen
 * location, a size, and the Campaign it came from. setLocation lowercases the value so it can be
 * compared with the lowercase LOCATION_ constants.
 */
package com.dalvomex.internal.marketing;

import java.util.Locale;

public class MarketingMessage {

    public static final String LOCATION_TOP = "top";
    public static final String LOCATION_CENTER = "center";
    public static final String LOCATION_BOTTOM = "bottom";
    public static final String LOCATION_FULL = "full";


    private String campaignId;

    private String url;

    private String htmlPath;

    private String location;

    private int height;

    private int width;

    private Campaign fromCampaign;

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        // Locale.ENGLISH keeps the lowercasing the same whatever the device locale, so "TOP"
        // always becomes "top".
        this.location = location.toLowerCase(Locale.ENGLISH);
    }


    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getHtmlPath() {
        return htmlPath;
    }

    public void setHtmlPath(String htmlPath) {
        this.htmlPath = htmlPath;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setFromCampaign(Campaign campaign) {
        this.fromCampaign = campaign;
    }

    public Campaign getFromCampaign() {
        return fromCampaign;
    }

    @Override
    public String toString() {
        // When both the campaign and its target creative are set, gives the title and creative id,
        // for example "Spring ~ abc". Otherwise it falls back to the default Object text.
        if (fromCampaign != null && fromCampaign.getTargetCreative() != null) {
            return fromCampaign.getTitle() + " ~ " + fromCampaign.getTargetCreative().getObjectId();
        }
        return super.toString();
    }
}
