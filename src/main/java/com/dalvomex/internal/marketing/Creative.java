/*
 * Describes one creative of a campaign: its screen position, plus a URL and a pixel size for phone
 * and for tablet. fromJSON builds it from one entry of a campaign's creativeList map and uses the
 * map key as objectId. The content and size blocks are each optional, but when one is present both
 * its phone and tablet parts are required.
 */
package com.dalvomex.internal.marketing;

import com.dalvomex.exception.MLExceptionHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class Creative {

    private String objectId;
    private String position;

    private String phoneUrl;

    private String tabletUrl;

    /**
     * The four sizes stay 0 when the JSON has no size block.
     */
    private int phoneHeight;

    private int phoneWidth;

    private int tabletHeight;

    private int tabletWidth;


    public Creative() {
    }

    public String getObjectId() {
        return objectId;
    }

    public String getPosition() {
        return position;
    }

    public String getPhoneUrl() {
        return phoneUrl;
    }

    public String getTabletUrl() {
        return tabletUrl;
    }

    public int getPhoneHeight() {
        return phoneHeight;
    }

    public int getPhoneWidth() {
        return phoneWidth;
    }

    public int getTabletHeight() {
        return tabletHeight;
    }

    public int getTabletWidth() {
        return tabletWidth;
    }


    /**
     * Returns null when the key or the value object is null, which lets Campaign.fromJSON skip
     * entries that are not JSON objects. A JSONException is raised when a content or size block
     * lacks its phone or tablet part, or a required url, height or width field. That exception is
     * passed to MLExceptionHandler.parseJsonError and the result is thrown, which ends the parse
     * of the whole campaign.
     */
    public static Creative fromJSON(String key, JSONObject creativeJSONObject) {
        if (key == null || creativeJSONObject == null) {
            return null;
        }
        Creative creative = new Creative();
        // optString gives an empty string rather than null when position is missing.
        creative.position = creativeJSONObject.optString("position");

        JSONObject contentJSONObject = creativeJSONObject.optJSONObject("content");
        if (contentJSONObject != null) {
            try {
                JSONObject phoneJSONObject = contentJSONObject.getJSONObject("phone");
                creative.phoneUrl = phoneJSONObject.getString("url");
            } catch (JSONException e) {
                throw MLExceptionHandler.parseJsonError(e);
            }
            try {
                JSONObject tabletJSONObject = contentJSONObject.getJSONObject("tablet");
                creative.tabletUrl = tabletJSONObject.getString("url");
            } catch (JSONException e) {
                throw MLExceptionHandler.parseJsonError(e);
            }
        }

        JSONObject size = creativeJSONObject.optJSONObject("size");
        if (size != null) {
            try {
                JSONObject phoneJSONObject = size.getJSONObject("phone");
                int phoneHeight = phoneJSONObject.getInt("height");
                int phoneWidth = phoneJSONObject.getInt("width");
                creative.phoneHeight = phoneHeight;
                creative.phoneWidth = phoneWidth;
            } catch (JSONException e) {
                throw MLExceptionHandler.parseJsonError(e);
            }
            try {
                JSONObject tabletJSONObject = size.getJSONObject("tablet");
                int tabletHeight = tabletJSONObject.getInt("height");
                int tabletWidth = tabletJSONObject.getInt("width");
                creative.tabletHeight = tabletHeight;
                creative.tabletWidth = tabletWidth;
            } catch (JSONException e) {
                throw MLExceptionHandler.parseJsonError(e);
            }
        }
        // The id is set only after every block has parsed, so a thrown parse error never yields a
        // half-built creative.
        creative.objectId = key;
        return creative;
    }
}
