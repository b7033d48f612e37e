/*
 * Opens the marketing SQLite database and creates its campaign and event tables from the column
 * names in CampaignContract and EventContract. SQLiteOpenHelper calls onCreate on first open, and
 * calls onUpgrade when DATABASE_VERSION is higher than the stored version. The upgrade drops both
 * tables and recreates them, so every stored campaign and event is lost.
 */
package com.dalvomex.internal.marketing;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalvomex.MLLog;
import com.dalvomex.internal.marketing.CampaignContract.CampaignEntry;
import com.dalvomex.internal.marketing.EventContract.EventEntry;

public class MarketingDbHelper extends SQLiteOpenHelper {


    // If you change the database schema, you must increment the database version.
    public static final int DATABASE_VERSION = 3;

    public static final String DATABASE_NAME = "ML_INAPP_MESSAGE.db";
    /**
     * Each %s is filled, in order, by one argument below: the table name and then fourteen
     * columns. A new column therefore needs both a placeholder line and an argument at the same
     * position. The UNIQUE on campaignId is what makes CampaignDao's ignored insert return -1 for
     * a known campaign. Under SQLite's type rules the LONG columns get NUMERIC affinity, so
     * whole-number times are still stored as integers.
     */
    private static final String CREATE_CAMPAIGN_TABLE_SQL =
            String.format(
                    "CREATE TABLE %s ("
                            + "%s INTEGER PRIMARY KEY AUTOINCREMENT,"
                            + "%s TEXT UNIQUE,"
                            + "%s TEXT,"
                            + "%s LONG,"
                            + "%s LONG,"
                            + "%s TEXT,"
                            + "%s INTEGER,"
                            + "%s TEXT,"
                            + "%s TEXT,"
                            + "%s TEXT,"
                            + "%s INTEGER,"
                            + "%s TEXT,"
                            + "%s INTEGER,"
                            + "%s TEXT"
                            + ")",
                    CampaignEntry.TABLE_NAME,
                    CampaignEntry._ID,
                    CampaignEntry.COLUMN_CAMPAIGN_ID,
                    CampaignEntry.COLUMN_CREATIVE_ID,
                    CampaignEntry.COLUMN_START,
                    CampaignEntry.COLUMN_END,
                    CampaignEntry.COLUMN_SCHEDULING,
                    CampaignEntry.COLUMN_TARGET_PER,
                    CampaignEntry.COLUMN_META_DATA,
                    CampaignEntry.COLUMN_TITLE,
                    CampaignEntry.COLUMN_TYPE,
                    CampaignEntry.COLUMN_VISIBILITY,
                    CampaignEntry.COLUMN_TARGET_EVENT,
                    CampaignEntry.COLUMN_PERCENT,
                    CampaignEntry.COLUMN_STATUS);

    /**
     * The UNIQUE on eventId gives EventDao its insert conflict and allows at most one row per
     * event id.
     */
    private static final String CREATE_EVENT_TABLE_SQL =
            String.format(
                    "CREATE TABLE %s ("
                            + "%s INTEGER PRIMARY KEY AUTOINCREMENT,"
                            + "%s TEXT UNIQUE,"
                            + "%s TEXT"
                            + ")",
                    EventEntry.TABLE_NAME,
                    EventEntry._ID,
                    EventEntry.COLUMN_EVENT_ID,
                    EventEntry.COLUMN_CAMPAIGN_ID);


    public MarketingDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_CAMPAIGN_TABLE_SQL);
        db.execSQL(CREATE_EVENT_TABLE_SQL);
        // Only the campaign table statement is logged.
        MLLog.i("MarketingDbHelper", "Create Database with \n" + CREATE_CAMPAIGN_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Both tables are dropped whatever the old and new versions are, before onCreate rebuilds
        // them empty.
        db.execSQL("DROP TABLE IF EXISTS " + CampaignEntry.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + EventEntry.TABLE_NAME);
        onCreate(db);
    }
}
