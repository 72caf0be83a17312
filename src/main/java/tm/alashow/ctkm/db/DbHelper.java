/*
 * Defines main.db, which holds the users, providers, user log and collections tables. It also
 * defines the column-name constants that the data sources share. SQLiteOpenHelper calls onCreate
 * when the file is first created and onUpgrade when the stored version is older than
 * DATABASE_VERSION. The upgrade drops all four tables and rebuilds them empty, so raising the
 * version erases local data. clearAll empties three of the tables and keeps users.
 */
package tm.alashow.ctkm.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DbHelper extends SQLiteOpenHelper {

    /**
     * Several names are shared by more than one table: _id, state, timestamp and user_id. Renaming
     * one changes every table and every data source that uses it.
     */
    public static final String

            TABLE_USERS = "users",
        TABLE_PROVIDERS = "providers",
        TABLE_USER_LOG = "user_log",
        TABLE_COLLECTIONS = "collections",

        COLUMN_ID = "_id",
        COLUMN_UUID = "uuid",
        COLUMN_AMOUNT = "amount",

        COLUMN_FAILED_AMOUNT = "failed_amount",
        COLUMN_FAILED_COUNT = "failed_count",

        COLUMN_CANCELLED_AMOUNT = "cancelled_amount",
        COLUMN_CANCELLED_COUNT = "cancelled_count",

        COLUMN_COUNT = "count",
        COLUMN_PROVIDER_STATS = "provider_stats",

        COLUMN_USERNAME = "username",
        COLUMN_PASSWORD = "password",
        COLUMN_CAN_PAY_WITH_COINS = "can_pay_with_coins",
        COLUMN_CAN_COLLECT = "can_collect",
        COLUMN_SELLER = "seller",

        COLUMN_STATE = "state",
        COLUMN_TIMESTAMP = "timestamp",

        COLUMN_USER_ID = "user_id",

        COLUMN_NAME = "name",
        COLUMN_LOGO = "logo",
        COLUMN_GLOBAL_ID = "global_id",
        COLUMN_MAX = "max",
        COLUMN_MIN = "min",

        COLUMN_DATE = "date",
        COLUMN_TYPE = "type",
        COLUMN_SOURCE = "source",
        COLUMN_COMMENT = "comment",

        COLUMN_BEGIN_TIME = "begin_time",
        COLUMN_END_TIME = "end_time",


            COLUMN_FORMAT_PLACEHOLDER = "format_placeholder",
            COLUMN_FORMAT_PREFIX = "format_prefix",
            COLUMN_FORMAT_REGEX = "format_regex",
            COLUMN_FORMAT_MASK = "format_mask",

    COLUMN_HIDDEN = "hidden";


    private static final String DATABASE_NAME = "main.db";
    /**
     * Raising this number makes existing installs run onUpgrade, which drops every table in
     * main.db.
     */
    private static final int DATABASE_VERSION = 2;

    public DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // New users default to can_pay_with_coins 1, can_collect 0 and seller 1 unless the insert
        // sets them.
        database.execSQL(
            "create table " + TABLE_USERS + "(" +
                COLUMN_ID + " integer primary key autoincrement, " +
                COLUMN_USERNAME + " text, " +
                COLUMN_PASSWORD + " text, " +
                COLUMN_CAN_PAY_WITH_COINS + " integer default 1, " +
                COLUMN_CAN_COLLECT + " integer default 0, " +
                COLUMN_SELLER + " integer default 1" +
            ")"
        );


        database.execSQL(
            "create table " + TABLE_PROVIDERS + "(" +
                COLUMN_ID + " integer primary key autoincrement, " +
                COLUMN_GLOBAL_ID + " integer, " +
                COLUMN_NAME + " text, " +
                COLUMN_MAX + " integer default 0, " +
                COLUMN_MIN + " integer default 0, " +
                COLUMN_LOGO + " text, " +
                COLUMN_FORMAT_PLACEHOLDER + " text, " +
                COLUMN_FORMAT_PREFIX + " text, " +
                COLUMN_FORMAT_REGEX + " text, " +
                COLUMN_FORMAT_MASK + " text, " +

                COLUMN_HIDDEN + " integer default 0" +
                ")"
        );


        database.execSQL(
            "create table " + TABLE_USER_LOG + "(" +
                COLUMN_ID + " integer primary key autoincrement, " +
                COLUMN_DATE + " text, " +
                COLUMN_TYPE + " text, " +
                COLUMN_SOURCE + " text, " +
                COLUMN_COMMENT + " text, " +
                COLUMN_STATE + " integer default 0" +
            ")"
        );


        // uuid is unique, so a second row with the same uuid is rejected. provider_stats is a text
        // column; CollectionsDataSource writes provider stats to it as a string produced by
        // ApiService.objectMapper.
        database.execSQL(
            "create table " + TABLE_COLLECTIONS + "(" +
                COLUMN_ID + " integer primary key autoincrement, " +
            COLUMN_UUID + " text unique, " +

                COLUMN_AMOUNT + " integer default 0, " +

                COLUMN_FAILED_AMOUNT + " integer default 0, " +
                COLUMN_CANCELLED_AMOUNT + " integer default 0, " +

                COLUMN_COUNT + " integer default 0, " +
                COLUMN_FAILED_COUNT + " integer default 0, " +
                COLUMN_CANCELLED_COUNT + " integer default 0, " +

                COLUMN_PROVIDER_STATS + " text default 0, " +
                COLUMN_TIMESTAMP + " integer default 0, " +
                COLUMN_BEGIN_TIME + " text, " +
                COLUMN_END_TIME + " text, " +
                COLUMN_USER_ID + " integer default 0, " +

                COLUMN_STATE + " integer default 0" +
            ")"
        );
    }

    /**
     * This runs for any version increase and drops the four tables without migrating them. It then
     * calls onCreate to recreate them empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        Log.w(DbHelper.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_USERS);
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_PROVIDERS);
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_USER_LOG);
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_COLLECTIONS);
        onCreate(database);
    }

    /**
     * Deletes every row from collections, user_log and providers but leaves users untouched. It
     * then closes this helper, so a later getWritableDatabase call on it reopens the file.
     */
    public void clearAll() {
        getWritableDatabase().delete(DbHelper.TABLE_COLLECTIONS, null, null);
        getWritableDatabase().delete(DbHelper.TABLE_USER_LOG, null, null);
        getWritableDatabase().delete(DbHelper.TABLE_PROVIDERS, null, null);
        close();
    }
}
