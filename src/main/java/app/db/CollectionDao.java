/*
 * Stores and reads summary rows of the collections table in main.db, each row holding totals,
 * counts, serialized provider stats and a time window. Construct the DAO with open true, or call
 * open before any query, because every query goes through the database field that open sets.
 * insert chains periods: each new row starts at the end_time of the last row and ends now. The row
 * is then read back by id, so the returned object carries the database id and the generated uuid.
 * findPending and markAsSent work on the state column, 0 for not yet sent and 1 once sent.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.firebase.crash.FirebaseCrash;

import java.util.ArrayList;
import java.util.Calendar;

import tm.alashow.ctkm.model.Collection;
import tm.alashow.ctkm.rest.ApiService;

import app.util.AppUtils;

public class CollectionDao {

    private Context context;
    private MainDbHelper helper;
    private SQLiteDatabase database;

    /**
     * Projection used by every full-row query. toCollection looks columns up by name, so the order
     * here need not match the Collection constructor order.
     */
    private String[] columns = new String[] {
            "_id",
            "uuid",
            "amount",
            "failed_amount",
            "cancelled_amount",
            "count",
            "failed_count",
            "cancelled_count",
            "provider_stats",
            "user_id",
            "state",
            "timestamp",
            "begin_time",
            "end_time"
    };

    /**
     * The helper is always created, but the database handle stays null until open runs.
     */
    public CollectionDao(Context context, boolean open) {
        this.context = context;
        helper = new MainDbHelper(this.context);
        if (open) {
            open();
        }
    }

    private Collection toCollection(Cursor cursor) {
        return new Collection(
                cursor.getLong(cursor.getColumnIndex("_id")),
                cursor.getString(cursor.getColumnIndex("uuid")),
                cursor.getLong(cursor.getColumnIndex("amount")),
                cursor.getLong(cursor.getColumnIndex("failed_amount")),
                cursor.getLong(cursor.getColumnIndex("cancelled_amount")),
                cursor.getLong(cursor.getColumnIndex("count")),
                cursor.getLong(cursor.getColumnIndex("failed_count")),
                cursor.getLong(cursor.getColumnIndex("cancelled_count")),
                cursor.getString(cursor.getColumnIndex("provider_stats")),
                cursor.getLong(cursor.getColumnIndex("timestamp")),
                cursor.getString(cursor.getColumnIndex("begin_time")),
                cursor.getString(cursor.getColumnIndex("end_time")),
                cursor.getLong(cursor.getColumnIndex("user_id")),
                cursor.getShort(cursor.getColumnIndex("state"))
        );
    }

    /**
     * Closing the helper closes the database handle that open obtained, so open must run again
     * before the DAO is reused.
     */
    public void close() {
        helper.close();
    }

    public Collection insert(Collection collection) {
        ContentValues values = new ContentValues();
        // A fresh uuid is generated for every insert, and any uuid already on the passed
        // collection is not stored. markAsSent later finds the row by this value.
        values.put("uuid", AppUtils.randomUuid());
        values.put("amount", collection.getAmount());
        values.put("failed_amount", collection.getFailedAmount());
        values.put("cancelled_amount", collection.getCancelledAmount());
        values.put("count", collection.getCount());
        values.put("failed_count", collection.getFailedCount());
        values.put("cancelled_count", collection.getCancelledCount());

        // If serialization fails, the error is reported and printed and provider_stats is left out
        // of the values. The column then takes its schema default.
        try {
            values.put("provider_stats", ApiService.mapper.writeValueAsString(collection.getProviderStats()));
        } catch (Exception e) {
            FirebaseCrash.report(e);
            e.printStackTrace();
        }

        values.put("user_id", collection.getUserId());
        values.put("timestamp", Calendar.getInstance().getTimeInMillis());
        // getLastEndTime runs before this insert, so the new row begins where the previous one
        // ended. On an empty table it begins at the formatted zero timestamp.
        values.put("begin_time", getLastEndTime());
        values.put("end_time", AppUtils.currentTimestamp());
        long insertId = database.insert("collections", null, values);

        // Reading the row back returns the stored values, including the autoincrement _id and the
        // generated uuid.
        Cursor cursor = database.query("collections", columns,
                "_id = " + insertId, null, null, null, null);
        cursor.moveToFirst();
        Collection newCollection = toCollection(cursor);
        cursor.close();
        return newCollection;
    }

    public ArrayList findByTimeRange(long timestampFrom, long timestampTo) {
        ArrayList<Collection> collections = new ArrayList<>();
        // Both bounds are inclusive and are compared against the millisecond timestamp written by
        // insert.
        Cursor cursor = database.query("collections", columns,
                "timestamp >= ? and timestamp <= ?",
                new String[]{String.valueOf(timestampFrom), String.valueOf(timestampTo)},
                null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            collections.add(toCollection(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return collections;
    }

    public ArrayList findPending() {
        ArrayList<Collection> collections = new ArrayList<>();
        // State 0 is the schema default, so every row inserted and not yet passed to markAsSent
        // matches.
        Cursor cursor = database.query("collections", columns, "state = ? ", new String[]{"0"}, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            collections.add(toCollection(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return collections;
    }

    public String getLastEndTime() {
        // No ordering is given, so moveToLast takes the last row in the order the query returns
        // it.
        Cursor cursor = database.query("collections",
                new String[]{"end_time"},
                null, null, null, null, null);
        cursor.moveToLast();
        // On an empty table moveToLast fails and the count is 0, so the formatted zero timestamp
        // is returned instead of reading a column.
        if (cursor.getCount() == 0) {
            cursor.close();
            return AppUtils.formatTimestamp(0L);
        }
        String endTime = cursor.getString(cursor.getColumnIndex("end_time"));
        cursor.close();
        return endTime;
    }

    public void markAsSent(String uuid) {
        ContentValues values = new ContentValues();
        values.put("state", 1);
        // Rows are matched by uuid, so an unknown uuid updates nothing.
        database.update("collections", values, "uuid = ?", new String[]{String.valueOf(uuid)});
    }


    public void open() {
        database = helper.getWritableDatabase();
    }
}
