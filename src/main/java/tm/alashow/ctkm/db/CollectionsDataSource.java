/*
 * Stores and reads collection summaries in the collections table of main.db, opened through
 * DbHelper. The caller must pass openDb true or call open() before any other method, because every
 * query uses the database field that open() sets. insert starts each new row at the end time of
 * the row listed last, so stored rows form back-to-back periods. New rows keep state 0 until
 * markSent sets 1, and getPending returns those unsent rows.
 */
package tm.alashow.ctkm.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.google.firebase.crash.FirebaseCrash;

import java.util.ArrayList;
import java.util.Calendar;

import tm.alashow.ctkm.model.Collection;
import tm.alashow.ctkm.rest.ApiService;
import tm.alashow.ctkm.util.U;

public class CollectionsDataSource {

    /**
     * Stays null until open() runs; each query method dereferences it.
     */
    private SQLiteDatabase database;
    private DbHelper dbHelper;
    private Context context;

    /**
     * These are the columns readCollection reads by name. Each one must exist in the table
     * DbHelper.onCreate builds.
     */
    private String[] collectionColumns = {
            DbHelper.COLUMN_ID,
            DbHelper.COLUMN_UUID,
            DbHelper.COLUMN_AMOUNT,
            DbHelper.COLUMN_FAILED_AMOUNT,
            DbHelper.COLUMN_CANCELLED_AMOUNT,
            DbHelper.COLUMN_COUNT,
            DbHelper.COLUMN_FAILED_COUNT,
            DbHelper.COLUMN_CANCELLED_COUNT,
            DbHelper.COLUMN_PROVIDER_STATS,

            DbHelper.COLUMN_USER_ID,

            DbHelper.COLUMN_STATE,
            DbHelper.COLUMN_TIMESTAMP,
            DbHelper.COLUMN_BEGIN_TIME,
            DbHelper.COLUMN_END_TIME
    };

    public CollectionsDataSource(Context context, boolean openDb) {
        this.context = context;

        dbHelper = new DbHelper(this.context);

        if (openDb) open();
    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void closeDb() {
        dbHelper.close();
    }

    /**
     * Fills the row from the collection's totals and gives it a fresh UUID. It then reads the
     * stored row back, so the returned object carries the database id, timestamp and period bounds
     * instead of the values passed in.
     */
    public Collection insert(Collection collection) {

        ContentValues values = new ContentValues();
        values.put(DbHelper.COLUMN_UUID, U.randomUuid());
        values.put(DbHelper.COLUMN_AMOUNT, collection.getAmount());
        values.put(DbHelper.COLUMN_FAILED_AMOUNT, collection.getFailedAmount());
        values.put(DbHelper.COLUMN_CANCELLED_AMOUNT, collection.getCancelledAmount());
        values.put(DbHelper.COLUMN_COUNT, collection.getCount());
        values.put(DbHelper.COLUMN_FAILED_COUNT, collection.getFailedCount());
        values.put(DbHelper.COLUMN_CANCELLED_COUNT, collection.getCancelledCount());

        // If provider stats cannot be serialized, the error is reported and logged, and the row is
        // still inserted without that column.
        try {
            values.put(DbHelper.COLUMN_PROVIDER_STATS, ApiService.objectMapper.writeValueAsString(collection.getProviderStats()));
        } catch (Exception e) {
            FirebaseCrash.report(e);
            e.printStackTrace();
        }

        values.put(DbHelper.COLUMN_USER_ID, collection.getUserId());
        values.put(DbHelper.COLUMN_TIMESTAMP, Calendar.getInstance().getTimeInMillis());

        // The begin time is read before this row is inserted. Reading it after the insert would
        // return this row's own end time. When the table is empty, the begin time is
        // U.formatDateTime(0L).
        values.put(DbHelper.COLUMN_BEGIN_TIME, getLastEndTime());
        values.put(DbHelper.COLUMN_END_TIME, U.currentDateTime());

        long inserted_id = database.insert(DbHelper.TABLE_COLLECTIONS, null, values);

        Cursor cursor = database.query(DbHelper.TABLE_COLLECTIONS, collectionColumns, DbHelper.COLUMN_ID + " = " + inserted_id, null, null, null, null);
        cursor.moveToFirst();
        Collection insertedCollection = readCollection(cursor);
        cursor.close();


        return insertedCollection;
    }

    /**
     * Both bounds are inclusive and are compared with the millisecond timestamp set by insert. For
     * example, from=1000 and to=2000 include rows stamped exactly 1000 or 2000.
     */
    public ArrayList<Collection> findBetween(long from, long to) {
        ArrayList<Collection> collections = new ArrayList<>();

        Cursor cursor = database.query(DbHelper.TABLE_COLLECTIONS, collectionColumns, DbHelper.COLUMN_TIMESTAMP + " >= ? and " + DbHelper.COLUMN_TIMESTAMP + " <= ?", new String[]{String.valueOf(from), String.valueOf(to)}, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            collections.add(readCollection(cursor));
            cursor.moveToNext();
        }

        cursor.close();
        return collections;
    }

    /**
     * Returns rows whose state is 0. insert leaves state at the column default of 0, and markSent
     * changes it to 1.
     */
    public ArrayList<Collection> getPending() {
        ArrayList<Collection> collections = new ArrayList<>();

        Cursor cursor = database.query(DbHelper.TABLE_COLLECTIONS, collectionColumns, DbHelper.COLUMN_STATE + " = ? ", new String[]{"0"}, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            collections.add(readCollection(cursor));
            cursor.moveToNext();
        }

        cursor.close();
        return collections;
    }

    /**
     * Matches on uuid, which the table declares unique, so at most one row changes. An unknown
     * uuid changes nothing.
     */
    public void markSent(String uuid) {
        ContentValues values = new ContentValues();
        values.put(DbHelper.COLUMN_STATE, 1);
        database.update(DbHelper.TABLE_COLLECTIONS, values, DbHelper.COLUMN_UUID + " = ?", new String[]{String.valueOf(uuid)});
    }


    /**
     * Reads end_time from the row the query lists last; the query has no ORDER BY. With no rows,
     * it returns the formatted time for 0 milliseconds.
     */
    public String getLastEndTime() {
        String last_end_time;
        Cursor cursor = database.query(DbHelper.TABLE_COLLECTIONS, new String[]{DbHelper.COLUMN_END_TIME}, null, null, null, null, null);
        cursor.moveToLast();

        // Checking the count first keeps getString from running on an empty cursor, where
        // moveToLast has no row to move to.
        if (cursor.getCount() == 0) {
            last_end_time = U.formatDateTime(0L);
        } else {
            last_end_time = cursor.getString(cursor.getColumnIndex(DbHelper.COLUMN_END_TIME));
        }
        cursor.close();

        return last_end_time;
    }

    /**
     * Maps the current cursor row to a Collection by column name. The argument order must match
     * the Collection constructor, and state is read as a short.
     */
    private Collection readCollection(Cursor cursor) {

        return new Collection(
            cursor.getLong(cursor.getColumnIndex(DbHelper.COLUMN_ID)),
            cursor.getString(cursor.getColumnIndex(DbHelper.COLUMN_UUID)),
            cursor.getLong(cursor.getColumnIndex(DbHelper.COLUMN_AMOUNT)),
            cursor.getLong(cursor.getColumnIndex(DbHelper.COLUMN_FAILED_AMOUNT)),
            cursor.getLong(cursor.getColumnIndex(DbHelper.COLUMN_CANCELLED_AMOUNT)),
            cursor.getLong(cursor.getColumnIndex(DbHelper.COLUMN_COUNT)),
            cursor.getLong(cursor.getColumnIndex(DbHelper.COLUMN_FAILED_COUNT)),
            cursor.getLong(cursor.getColumnIndex(DbHelper.COLUMN_CANCELLED_COUNT)),
            cursor.getString(cursor.getColumnIndex(DbHelper.COLUMN_PROVIDER_STATS)),
            cursor.getLong(cursor.getColumnIndex(DbHelper.COLUMN_TIMESTAMP)),
            cursor.getString(cursor.getColumnIndex(DbHelper.COLUMN_BEGIN_TIME)),
            cursor.getString(cursor.getColumnIndex(DbHelper.COLUMN_END_TIME)),
            cursor.getLong(cursor.getColumnIndex(DbHelper.COLUMN_USER_ID)),
            cursor.getShort(cursor.getColumnIndex(DbHelper.COLUMN_STATE))
        );
    }
}
