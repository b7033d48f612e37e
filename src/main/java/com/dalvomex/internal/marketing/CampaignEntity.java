/*
 * Mirrors one row of the campaign table as plain values, the form that CampaignDao.readCampaign
 * returns. Unlike Campaign, metadata and target events stay as the JSON text stored in the row,
 * and start and end stay raw numbers, so callers parse them if needed. create fills every field at
 * once; the setters change single fields of the in-memory object only.
 */
package com.dalvomex.internal.marketing;

import com.dalvomex.internal.database.BaseEntity;

public class CampaignEntity extends BaseEntity {

    /**
     * The SQLite _id of the row, assigned by the table's autoincrement key.
     */
    private long id;
    /*objectId：计划对象ID*/
    private String objectId;
    private int targetPer;

    private String creativeId;
    private long start;
    private long end;
    /**
     * The full campaign JSON text that was written from Campaign.getMetaDataString.
     */
    private String metaData;
    private String scheduling;
    private String title;
    private String type;
    private int visibility;
    /**
     * Raw JSON array text as stored, or null when the row holds no value.
     */
    private String targetEvent;
    private int percent;

    private String status;


    public CampaignEntity() {

    }

    /**
     * Copies each argument into the field of the same meaning; the campaignId argument lands in
     * objectId. The parameter order differs from the column order of the table, so callers must
     * match arguments by name, as readCampaign does.
     */
    public static CampaignEntity create(long id, String campaignId, int targetPer, String creativeId, long start, long end, String metaData, String scheduling, String title, String type, int visibility, String targetEvent, int percent,String status) {
        CampaignEntity entity = new CampaignEntity();
        entity.id = id;
        entity.objectId = campaignId;
        entity.targetPer = targetPer;
        entity.creativeId = creativeId;
        entity.start = start;
        entity.end = end;
        entity.metaData = metaData;
        entity.scheduling = scheduling;
        entity.title = title;
        entity.type = type;
        entity.visibility = visibility;
        entity.targetEvent = targetEvent;
        entity.percent = percent;
        entity.status = status;
        return entity;

    }

    public int getVisibility() {
        return visibility;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public int getTargetPer() {
        return targetPer;
    }

    public void setTargetPer(int targetPer) {
        this.targetPer = targetPer;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public void setCreativeId(String creativeId) {
        this.creativeId = creativeId;
    }

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public String getMetaData() {
        return metaData;
    }

    public void setMetaData(String metaData) {
        this.metaData = metaData;
    }

    public String getScheduling() {
        return scheduling;
    }

    public void setScheduling(String scheduling) {
        this.scheduling = scheduling;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTargetEvent() {
        return targetEvent;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
