/*
 * Stores Campaign objects in the campaign table and reads rows back as CampaignEntity objects.
 * Writes go through toContentValues and an insert-then-update step keyed on the unique campaignId
 * column. The list form wraps all its writes in one transaction. Reads query every column so that
 * readCampaign can look each one up by name. The MarketingDbHelper passed in supplies the database
 * for every call except the single-campaign insertOrUpdate, which uses the database the caller
 * passes.
 */
package com.dalvomex.internal.marketing;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalvomex.internal.database.BaseDao;
import com.dalvomex.internal.database.NotNullContentValues;
import com.dalvomex.internal.marketing.CampaignContract.CampaignEntry;

import java.util.ArrayList;
import java.util.List;

public class CampaignDao extends BaseDao<CampaignEntity> {
    private MarketingDbHelper dbHelper;

    public CampaignDao(MarketingDbHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * 清空所有数据
     */
    public void clearForTest() {
        // Deletes every row of the campaign table; a null where clause matches all rows.
        dbHelper.getWritableDatabase().delete(CampaignEntry.TABLE_NAME, null, null);
    }


    /**
     * When the insert succeeds, returns the new row id. When campaignId already exists, the insert
     * is ignored and insertWithOnConflict returns -1; the method then returns the number of rows
     * the update changed, so the result is not a row id in both cases. On update, columns left out
     * by toContentValues keep their stored values.
     */
    public long insertOrUpdate(SQLiteDatabase database, Campaign campaign) {
        ContentValues contentValues = toContentValues(campaign);
        String[] params = {campaign.getObjectId()};

        long rowId = database.insertWithOnConflict(CampaignEntry.TABLE_NAME, null, contentValues, SQLiteDatabase.CONFLICT_IGNORE);
        if (rowId == -1) {//若insert失败（即存在），则update
            return database.update(CampaignEntry.TABLE_NAME, contentValues, CampaignEntry.COLUMN_CAMPAIGN_ID + " = ? ", params);
        }
        return rowId;
    }

    /**
     * Runs every insert in one transaction. setTransactionSuccessful is reached only after the
     * loop finishes, so an exception from any campaign makes endTransaction roll back all of them.
     */
    public void insertOrUpdate(List<Campaign> campaignList) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (Campaign campaign : campaignList) {
                insertOrUpdate(db, campaign);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public List<CampaignEntity> findAll() {
        List<CampaignEntity> result = new ArrayList<CampaignEntity>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String[] projection = new String[]{CampaignEntry.COLUMN_CAMPAIGN_ID};
        // Passes a null column list so every column is returned, which readCampaign needs because
        // it looks up each column by name.
        Cursor cursor = db.query(CampaignEntry.TABLE_NAME, null, null, null, null, null, null);

        while (cursor.moveToNext()) {
            result.add(readCampaign(cursor));
        }
        cursor.close();
        return result;
    }

    public List<CampaignEntity> findAll(List<Campaign> campaignList) {
        List<CampaignEntity> result = new ArrayList<CampaignEntity>();
        // The early return is needed: with no campaigns, the deleteCharAt below would remove the
        // opening parenthesis and leave a broken IN clause.
        if (campaignList == null || campaignList.isEmpty()) {
            return result;
        }
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        final String[] projection = new String[]{CampaignEntry.COLUMN_CAMPAIGN_ID};
        List<String> selectionArgs = new ArrayList<String>();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("(");
        // Adds one placeholder per campaign. For three campaigns the builder holds "(?,?,?," and
        // deleteCharAt drops the trailing comma to give "(?,?,?)". A null objectId becomes the
        // text "null" through String.valueOf.
        for (Campaign campaign : campaignList) {
            stringBuilder.append("?");
            stringBuilder.append(",");
            selectionArgs.add(String.valueOf(campaign.getObjectId()));
        }
        stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        stringBuilder.append(")");
        String selection = CampaignEntry.COLUMN_CAMPAIGN_ID
                + " IN " + stringBuilder.toString();
        final String order = null;
        Cursor cursor = db.query(CampaignEntry.TABLE_NAME, null, selection,
                selectionArgs.toArray(new String[selectionArgs.size()]), null, null, order);
        while (cursor.moveToNext()) {
            result.add(readCampaign(cursor));
        }
        cursor.close();
        return result;
    }

    /**
     * Expects a cursor positioned on a row that includes every campaign column. status and percent
     * come last in the create call, so keep the create argument order in step when adding a
     * column.
     */
    protected CampaignEntity readCampaign(Cursor cursor) {
        long id = cursor.getLong(cursor.getColumnIndex(CampaignEntry._ID));
        String campaignId = cursor.getString(cursor.getColumnIndex(CampaignEntry.COLUMN_CAMPAIGN_ID));

        String creativeId = cursor.getString(cursor.getColumnIndex(CampaignEntry.COLUMN_CREATIVE_ID));
        long start = cursor.getLong(cursor.getColumnIndex(CampaignEntry.COLUMN_START));
        long end = cursor.getLong(cursor.getColumnIndex(CampaignEntry.COLUMN_END));
        String scheduling = cursor.getString(cursor.getColumnIndex(CampaignEntry.COLUMN_SCHEDULING));
        int targetPer = cursor.getInt(cursor.getColumnIndex(CampaignEntry.COLUMN_TARGET_PER));
        String metaData = cursor.getString(cursor.getColumnIndex(CampaignEntry.COLUMN_META_DATA));
        String title = cursor.getString(cursor.getColumnIndex(CampaignEntry.COLUMN_TITLE));
        String type = cursor.getString(cursor.getColumnIndex(CampaignEntry.COLUMN_TYPE));
        int visibility = cursor.getInt(cursor.getColumnIndex(CampaignEntry.COLUMN_VISIBILITY));
        String targetEvent = cursor.getString(cursor.getColumnIndex(CampaignEntry.COLUMN_TARGET_EVENT));

        String status = cursor.getString(cursor.getColumnIndex(CampaignEntry.COLUMN_STATUS));

        int percent = cursor.getInt(cursor.getColumnIndex(CampaignEntry.COLUMN_PERCENT));
        return CampaignEntity.create(id, campaignId, targetPer, creativeId, start, end, metaData, scheduling, title, type, visibility, targetEvent, percent,status);
    }


    /**
     * Builds the row from the campaign's getters. The long and int getters return primitives,
     * which box to non-null values, so start, end, targetPer, visibility and percent are always
     * written. A string is written only when MLUtils.isNotNullAndNotEmpty accepts it. Otherwise
     * its column stays NULL on insert or keeps its old value on update.
     */
    protected ContentValues toContentValues(Campaign campaign) {
        NotNullContentValues values = new NotNullContentValues();


        values.putStringIfNotNull(CampaignEntry.COLUMN_CAMPAIGN_ID, campaign.getObjectId());
        // The creative id comes from the campaign's target creative id, not from its creative
        // list.
        values.putStringIfNotNull(CampaignEntry.COLUMN_CREATIVE_ID, campaign.getTargetCreativeId());

        values.putLongIfNotNull(CampaignEntry.COLUMN_START, campaign.getStart());
        values.putLongIfNotNull(CampaignEntry.COLUMN_END, campaign.getEnd());
        values.putStringIfNotNull(CampaignEntry.COLUMN_SCHEDULING, campaign.getScheduling());
        values.putIntIfNotNull(CampaignEntry.COLUMN_TARGET_PER, campaign.getTargetPer());
        values.putStringIfNotNull(CampaignEntry.COLUMN_META_DATA, campaign.getMetaDataString());
        values.putStringIfNotNull(CampaignEntry.COLUMN_TITLE, campaign.getTitle());
        values.putStringIfNotNull(CampaignEntry.COLUMN_TYPE, campaign.getType());
        values.putStringIfNotNull(CampaignEntry.COLUMN_STATUS, campaign.getStatus());
        values.putIntIfNotNull(CampaignEntry.COLUMN_VISIBILITY, campaign.getVisibility());
        values.putStringIfNotNull(CampaignEntry.COLUMN_TARGET_EVENT, campaign.getTargetEventString());
        values.putIntIfNotNull(CampaignEntry.COLUMN_PERCENT, campaign.getPercent());

        return values.getValues();
    }
}
