/*
 * Plain holder for one event-table row: the SQLite _id, the event id and the campaign id it maps
 * to. create fills all three at once, as EventDao.readEvent does; the setters only change the
 * in-memory object.
 */
package com.dalvomex.internal.marketing;

import com.dalvomex.internal.database.BaseEntity;

public class EventEntity extends BaseEntity {
    private long id;
    private String eventId;
    private String campaignId;

    public EventEntity() {
    }

    public static EventEntity create(long _id, String eventId, String campaignId) {
        EventEntity entity = new EventEntity();
        entity.id = _id;
        entity.eventId = eventId;
        entity.campaignId = campaignId;
        return entity;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }
}
