/*
 * Appends entries to the user_log table in main.db and returns each entry as read back from the
 * table. open() must run, through the constructor flag or directly, before inserting.
 */
package tm.alashow.ctkm.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import tm.alashow.ctkm.model.UserLog;
import tm.alashow.ctkm.util.U;

public class UserLogDataSource {

    private SQLiteDatabase database;
    private DbHelper dbHelper;
    private Context context;

    private String[] logColumns = {
            DbHelper.COLUMN_ID,
            DbHelper.COLUMN_DATE,
            DbHelper.COLUMN_TYPE,
            DbHelper.COLUMN_SOURCE,
            DbHelper.COLUMN_COMMENT,
            DbHelper.COLUMN_STATE
    };

    public UserLogDataSource(Context context, boolean openDb) {
        this.context = context;

        dbHelper = new DbHelper(this.context);

        if (openDb) open();
    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Writes a fixed type of "info" and a fixed source, with fileName placed at the start of the
     * comment text.
     */
    public UserLog logEntry(String fileName) {
        return insertLog("info", "Satyjy", fileName + " icheri girdi..");
    }

    /**
     * The date comes from U.currentDateTime and state keeps its default of 0. Returns null if the
     * inserted row cannot be found by its new id.
     */
    public UserLog insertLog(String type, String source, String comment) {
        UserLog userLog = null;
        ContentValues values = new ContentValues();

        values.put(DbHelper.COLUMN_DATE, U.currentDateTime());
        values.put(DbHelper.COLUMN_TYPE, type);
        values.put(DbHelper.COLUMN_SOURCE, source);
        values.put(DbHelper.COLUMN_COMMENT, comment);

        long inserted_id = database.insert(DbHelper.TABLE_USER_LOG, null, values);

        Cursor cursor = database.query(DbHelper.TABLE_USER_LOG, logColumns, DbHelper.COLUMN_ID + " = " + inserted_id, null, null, null, null);

        cursor.moveToFirst();
        if (cursor.getCount() != 0) {
            userLog = readLog(cursor);
            cursor.close();
        }

        return userLog;
    }

    /**
     * Maps the current row to a UserLog by column name, reading state as an int.
     */
    private UserLog readLog(Cursor cursor) {

        return new UserLog(
                cursor.getLong(cursor.getColumnIndex(DbHelper.COLUMN_ID)),

                cursor.getString(cursor.getColumnIndex(DbHelper.COLUMN_DATE)),
                cursor.getString(cursor.getColumnIndex(DbHelper.COLUMN_TYPE)),
                cursor.getString(cursor.getColumnIndex(DbHelper.COLUMN_SOURCE)),
                cursor.getString(cursor.getColumnIndex(DbHelper.COLUMN_COMMENT)),

                cursor.getInt(cursor.getColumnIndex(DbHelper.COLUMN_STATE))
        );
    }
}
