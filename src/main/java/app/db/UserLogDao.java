/*
 * Appends entries to the user_log table of main.db and returns each stored entry read back by id.
 * log stamps the current time and leaves state at its schema default of 0. logInfo is a shortcut
 * with a fixed type and source. open must run first, since the database field is null until then.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import tm.alashow.ctkm.model.UserLog;

import app.util.AppUtils;

public class UserLogDao {

    private Context context;
    private MainDbHelper helper;
    private SQLiteDatabase database;

    private String[] columns = new String[] {
            "_id",
            "date",
            "type",
            "source",
            "comment",
            "state",
    };

    public UserLogDao(Context context, boolean open) {
        this.context = context;
        helper = new MainDbHelper(this.context);
        if (open) {
            open();
        }
    }

    private UserLog toUserLog(Cursor cursor) {
        return new UserLog(
                cursor.getLong(cursor.getColumnIndex("_id")),
                cursor.getString(cursor.getColumnIndex("date")),
                cursor.getString(cursor.getColumnIndex("type")),
                cursor.getString(cursor.getColumnIndex("source")),
                cursor.getString(cursor.getColumnIndex("comment")),
                cursor.getInt(cursor.getColumnIndex("state"))
        );
    }

    /**
     * When the insert fails it returns -1, so no row matches and null is returned instead of an
     * entry.
     */
    public UserLog log(String type, String source, String comment) {
        ContentValues values = new ContentValues();
        values.put("date", AppUtils.currentTimestamp());
        values.put("type", type);
        values.put("source", source);
        values.put("comment", comment);
        long insertId = database.insert("user_log", null, values);
        Cursor cursor = database.query("user_log", columns,
                "_id = " + insertId, null, null, null, null);
        cursor.moveToFirst();
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }

        UserLog userLog = toUserLog(cursor);
        cursor.close();
        return userLog;
    }

    public UserLog logInfo(String comment) {
        // The comment is stored with a fixed suffix appended, under a fixed source string.
        return log("info", "Satyjy", comment + " icheri girdi..");
    }

    public void open() {
        database = helper.getWritableDatabase();
    }
}
