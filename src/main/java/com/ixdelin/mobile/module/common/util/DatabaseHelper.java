/*
 * Opens or creates a SQLite database and, when it is first created, sets up three address tables:
 * province, city and town. Each city row has a provinceCode and each town row a cityCode that
 * point to the parent's code, with no foreign-key constraint.
 */
package com.ixdelin.mobile.module.common.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the province, city and town address tables.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Schema version used by the two-argument constructor.
     */
    private static Integer DEFAULT_VERSION = 1;

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        // Calling getWritableDatabase here opens the database at once, so onCreate or onUpgrade
        // runs during construction rather than on first use.
        getWritableDatabase();
    }

    public DatabaseHelper(Context context, String name, int version) {
        this(context, name, null, version);
    }

    public DatabaseHelper(Context context, String name) {
        this(context, name, DEFAULT_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        ToastUtils.debug("创建数据库和表");

        // Dropping first lets onCreate rebuild the tables even if the file already has tables with
        // these names.
        db.execSQL("DROP TABLE IF EXISTS \"t_address_province\";");
        db.execSQL("DROP TABLE IF EXISTS \"t_address_city\";");
        db.execSQL("DROP TABLE IF EXISTS \"t_address_town\";");
        db.execSQL("CREATE TABLE `t_address_province` ( `id` INTEGER PRIMARY KEY AUTOINCREMENT , `code` CHAR(6) NOT NULL , `name` VARCHAR(40) NOT NULL );");
        db.execSQL("CREATE TABLE `t_address_city` ( \n" +
                "`id` INTEGER PRIMARY KEY AUTOINCREMENT , \n" +
                "`code` CHAR(6) NOT NULL , \n" +
                "`name` VARCHAR(40) NOT NULL , \n" +
                "`provinceCode` CHAR(6) NOT NULL  \n" +
                ");");
        db.execSQL("CREATE TABLE `t_address_town` ( \n" +
                "`id` INTEGER PRIMARY KEY AUTOINCREMENT , \n" +
                "`code` CHAR(6) NOT NULL , \n" +
                "`name` VARCHAR(40) NOT NULL , \n" +
                "`cityCode` CHAR(6) NOT NULL \n" +
                ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade only logs the new version; the tables and their rows stay as they are.
        ToastUtils.debug("更新数据库版本为:" + newVersion);
    }

}
