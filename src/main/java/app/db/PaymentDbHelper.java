/*
 * Creates payments.db, a separate file holding only the payments table, at version 1. PaymentDao
 * opens it through its own helper instance.
 */
package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.orhanobut.logger.Logger;

public class PaymentDbHelper extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "payments.db";

    public PaymentDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Deletes every payment row and closes the helper, so the next access reopens the file.
     */
    public void clearAll() {
        getWritableDatabase().delete("payments", null, null);
        close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table payments(_id integer primary key autoincrement, global_id integer default 0, provider_id integer not null, account text not null, accepted integer default 0, state integer default 0, delayed_until integer default 0, error_id text default null, user_id integer not null, dismissed_by integer default 0, collected integer default 0,timestamp integer default 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.wtf("Upgrading database from version %d to %d, which will destroy all old data", oldVersion, newVersion);
        db.execSQL("DROP TABLE IF EXISTS payments");
        onCreate(db);
    }
}
