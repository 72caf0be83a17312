/*
 * Creates and versions main.db, which holds the users, providers, user_log and collections tables
 * used by the DAOs in this package. Each DAO builds its own helper over the same file name.
 */
package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MainDbHelper extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 3;
    private static final String DATABASE_NAME = "main.db";

    public MainDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Empties collections, user_log and providers but leaves users. It then closes this helper, so
     * its next getWritableDatabase reopens the file.
     */
    public void clearAll() {
        getWritableDatabase().delete("collections", null, null);
        getWritableDatabase().delete("user_log", null, null);
        getWritableDatabase().delete("providers", null, null);
        close();
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL("create table users(_id integer primary key autoincrement, username text, password text, can_pay_with_coins integer default 1, can_collect integer default 0, seller integer default 1)");
        database.execSQL("create table providers(_id integer primary key autoincrement, global_id integer, name text, max integer default 0, min integer default 0, logo text, format_placeholder text, format_prefix text, format_regex text, format_mask text, format_allowed_amounts text, hidden integer default 0)");
        database.execSQL("create table user_log(_id integer primary key autoincrement, date text, type text, source text, comment text, state integer default 0)");
        // provider_stats defaults to 0, which is the value a collection row gets when
        // CollectionDao.insert leaves that column out.
        database.execSQL("create table collections(_id integer primary key autoincrement, uuid text unique, amount integer default 0, failed_amount integer default 0, cancelled_amount integer default 0, count integer default 0, failed_count integer default 0, cancelled_count integer default 0, provider_stats text default 0, timestamp integer default 0, begin_time text, end_time text, user_id integer default 0, state integer default 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Only databases below version 3 get the new column; a fresh install at version 3 already
        // has it from onCreate. No other schema change is applied on upgrade.
        if (oldVersion < 3) {
            database.execSQL("ALTER TABLE providers ADD COLUMN format_allowed_amounts TEXT");
        }
    }
}
