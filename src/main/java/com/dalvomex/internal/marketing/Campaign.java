/*
 * Holds one marketing campaign parsed from a server JSON object and answers questions about it.
 * fromJSON fills the scalar fields, keeps the raw object as metadata and builds Creative objects
 * from the creativeList map. Visibility, percent, valid and the row id are left for callers to
 * set. matchesEvent and isDuringStartAndEnd decide whether the campaign applies to a given event
 * name and time. setTargetCreative keeps the target creative and its id in step. CampaignDao reads
 * the getters to store the campaign as a table row.
 */
package com.dalvomex.internal.marketing;

import android.text.TextUtils;

import com.dalvomex.MLLog;
import com.dalvomex.utils.MLUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Campaign {

    /**
     * 未定义
     */
    public static final int NOT_TAGGED = 0;

    /**
     * 在当前event触发安装后可见
     */
    public static final int VISIBLE_BY_THE_INSTALLATION = 1;

    /**
     * 在当前event触发安装后不可见
     */
    public static final int INVISIBLE_BY_THE_INSTALLATION = 2;

    private long start;
    private long end;
    private String scheduling;
    private int targetPer;
    private Creative targetCreative;
    private String targetCreativeId;
    private String title;
    private String objectId;
    private String status;


    private String type;
    private Date createdAt;
    private Date updatedAt;
    /**
     * Holds one of the three constants above. fromJSON never sets it, so a parsed campaign stays
     * at NOT_TAGGED (0) until setVisibility is called.
     */
    private int visibility;

    /**
     * Starts at -1 and changes only through setId; fromJSON leaves it at -1.
     */
    private long id = -1;
    /**
     * fromJSON stores the whole raw object here, so getMetaDataString serialises every server
     * field, not one sub-object.
     */
    private JSONObject metaData;
    private JSONArray targetEvent;

    /**
     * Set only through setPercent. fromJSON does not read it, but CampaignDao still stores it.
     */
    private int percent;

    private boolean valid = false;

    private List<Creative> creativeList;

    public Campaign() {

    }

    public String getScheduling() {
        return scheduling;
    }

    public String getMetaDataString() {
        return metaData == null ? null : metaData.toString();
    }

    public String getTargetEventString() {
        return targetEvent == null ? null : targetEvent.toString();
    }

    /**
     * Compares the event name with each entry of targetEvent in order and returns true on the
     * first exact, case-sensitive match. A missing or empty array matches nothing. An entry that
     * cannot be read as a string is logged and skipped, and the scan goes on with the next one.
     */
    public boolean matchesEvent(String event) {
        if (targetEvent == null || targetEvent.length() == 0) {
            return false;
        }

        int length = targetEvent.length();
        for (int i = 0; i < length; i++) {
            try {
                if (event.equals(targetEvent.getString(i))) {
                    return true;
                }
            } catch (JSONException e) {
                MLLog.e("Campaign", "Unable to parse target event.", e);
            }
        }
        return false;
    }

    public int getTargetPer() {
        return targetPer;
    }

    public int getVisibility() {
        return visibility;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setIsValid(boolean valid) {
        this.valid = valid;
    }

    public boolean isValid() {
        return valid;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    public String getTargetCreativeId() {
        return targetCreativeId;
    }

    /**
     * Checks the id, not the object. It can therefore be true while getTargetCreative returns
     * null, when only setTargetCreativeId was called.
     */
    public boolean hasTargetCreative() {
        return !TextUtils.isEmpty(targetCreativeId);
    }

    public boolean hasCreativeList() {
        return creativeList != null && creativeList.size() > 0;
    }

    public List<Creative> getCreativeList() {
        return creativeList;
    }

    /**
     * Keeps targetCreativeId in step with the object; passing null clears both.
     */
    public void setTargetCreative(Creative targetCreative) {
        if (targetCreative == null) {
            targetCreativeId = null;
        } else {
            targetCreativeId = targetCreative.getObjectId();
        }
        this.targetCreative = targetCreative;
    }

    public void setTargetCreativeId(String targetCreativeId) {
        this.targetCreativeId = targetCreativeId;
    }

    public Creative getTargetCreative() {
        return targetCreative;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    /**
     * When start and end are both 0 the campaign is always active; fromJSON yields this when the
     * JSON has neither field. An end of -1 means open-ended: with start 100, any now of 100 or
     * more passes. Otherwise both bounds are inclusive: with start 100 and end 200, a now of 200
     * is accepted and 201 is rejected.
     */
    public boolean isDuringStartAndEnd(long now) {
        if (start == 0 && end == 0) {
            return true;
        } else if (end == -1 && now >= start) {
            return true;
        } else if (end != -1 && now >= start && now <= end) {
            return true;
        } else {
            return false;
        }
    }

    public String getType() {
        return type;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getTitle() {
        return title;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * The opt calls default missing numbers to 0 and missing strings to an empty string. An
     * exception thrown by Creative.fromJSON escapes this method and ends the whole parse.
     */
    public static Campaign fromJSON(JSONObject raw) {
        Campaign campaign = new Campaign();
        campaign.start = raw.optLong("start");
        campaign.end = raw.optLong("end");
        campaign.scheduling = raw.optString("scheduling");
        campaign.targetPer = raw.optInt("targetPer");
        campaign.title = raw.optString("title");
        campaign.type = raw.optString("type");
        campaign.objectId = raw.optString("objectId");
        campaign.metaData = raw;
        campaign.targetEvent = raw.optJSONArray("targetEvent");
        campaign.status = raw.optString("status");


        if (raw.has("createdAt")) {
            String temp = raw.optString("createdAt");
            if (temp != null) {
                campaign.createdAt = MLUtils.stringToDate(temp);
            }
        }
        if (raw.has("updatedAt")) {
            String temp = raw.optString("updatedAt");
            if (temp != null) {
                campaign.updatedAt = MLUtils.stringToDate(temp);
            }
        }
        // A campaign that carries only createdAt reports the same date as its updatedAt.
        if (campaign.createdAt != null && campaign.updatedAt == null) {
            campaign.updatedAt = campaign.createdAt;
        }
        // creativeList is a JSON object whose keys are creative ids. Each key and its value become
        // one Creative, and values that are not objects give null and are skipped. An empty or
        // non-object creativeList leaves the field null, which hasCreativeList reports as false.
        if (raw.has("creativeList")) {
            JSONObject creatives = raw.optJSONObject("creativeList");
            if (creatives != null && creatives.length() > 0) {
                List<Creative> tempList = new ArrayList<Creative>();
                for (Iterator iterator = creatives.keys(); iterator.hasNext(); ) {
                    String key = (String) iterator.next();
                    Creative creative = Creative.fromJSON(key, creatives.optJSONObject(key));
                    if (creative != null) {
                        tempList.add(creative);
                    }
                }
                campaign.creativeList = tempList;
            }
        }
        return campaign;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public int getPercent() {
        return percent;
    }

    public void setType(String type) {
        this.type = type;
    }
}
