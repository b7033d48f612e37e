/*
 * Stores and looks up rows of the event table, each linking a unique eventId to a campaignId.
 * Writes use the same insert-then-update step as CampaignDao, keyed on eventId. Reads map a full
 * row to EventEntity through readEvent.
 */
package com.dalvomex.internal.marketing;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalvomex.internal.database.BaseDao;
import com.dalvomex.internal.database.NotNullContentValues;
import com.dalvomex.internal.marketing.EventContract.EventEntry;

public class EventDao extends BaseDao<EventEntity> {


    private MarketingDbHelper dbHelper;

    public EventDao(MarketingDbHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * 清空所有数据
     */
    public void clearForTest() {
        dbHelper.getWritableDatabase().delete(EventEntry.TABLE_NAME, null, null);
    }


    public long insertOrUpdate(EventEntity eventEntity) {
        // Uses the helper's writable database, with no transaction of its own.
        return insertOrUpdate(dbHelper.getWritableDatabase(), eventEntity);
    }

    /**
     * Returns the new row id after an insert. When the eventId already exists, the ignored insert
     * returns -1 and the method returns the count of rows the update changed instead.
     */
    public long insertOrUpdate(SQLiteDatabase db, EventEntity eventEntity) {
        ContentValues contentValues = toContentValues(eventEntity);
        String[] params = {eventEntity.getEventId()};

        long rowId = db.insertWithOnConflict(EventEntry.TABLE_NAME, null, contentValues, SQLiteDatabase.CONFLICT_IGNORE);
        if (rowId == -1) {//若insert失败（即存在），则update
            return db.update(EventEntry.TABLE_NAME, contentValues, EventEntry.COLUMN_EVENT_ID + " = ? ", params);
        }
        return rowId;
    }

    /**
     * Returns null for a null id or when no row matches. Because eventId is UNIQUE in the table,
     * at most one row can match. The finally block closes the cursor even when readEvent throws.
     */
    public EventEntity find(String eventId) {
        if (eventId == null) {
            return null;
        }
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        final String selections = EventEntry.COLUMN_EVENT_ID + " = ?";
        final String[] selectionArgs = {
                eventId
        };
        Cursor cursor = db.query(EventEntry.TABLE_NAME, null, selections, selectionArgs, null, null, null);
        try {
            if (cursor.moveToNext()) {
                return readEvent(cursor);
            }
            return null;
        } finally {
            cursor.close();
        }
    }


    /**
     * Needs a cursor whose row holds all three columns, which find supplies by querying with a
     * null column list.
     */
    protected EventEntity readEvent(Cursor cursor) {
        long id = cursor.getLong(cursor.getColumnIndex(EventEntry._ID));
        String eventId = cursor.getString(cursor.getColumnIndex(EventEntry.COLUMN_EVENT_ID));
        String campaignId = cursor.getString(cursor.getColumnIndex(EventEntry.COLUMN_CAMPAIGN_ID));
        return EventEntity.create(id, eventId, campaignId);
    }

    /**
     * A campaignId that is left out here keeps its stored value on update.
     */
    protected ContentValues toContentValues(EventEntity eventEntity) {
        NotNullContentValues values = new NotNullContentValues();
        values.putStringIfNotNull(EventEntry.COLUMN_EVENT_ID, eventEntity.getEventId());
        values.putStringIfNotNull(EventEntry.COLUMN_CAMPAIGN_ID, eventEntity.getCampaignId());
        return values.getValues();
    }
}
