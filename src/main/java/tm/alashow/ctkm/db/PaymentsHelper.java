/*
 * Owns payments.db, a separate file from main.db, holding the single payments table. onCreate
 * builds the table. onUpgrade drops and rebuilds it, losing its rows, when DATABASE_VERSION rises.
 * clearAll deletes every payment and closes the helper.
 */
package tm.alashow.ctkm.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.orhanobut.logger.Logger;

public class PaymentsHelper extends SQLiteOpenHelper {

    /**
     * PaymentsDataSource builds its queries and readPayment mapping from these names. A rename has
     * to match the table that onCreate creates.
     */
    public static final String

            TABLE_PAYMENTS = "payments",

            COLUMN_ID = "_id",
            COLUMN_GLOBAL_ID = "global_id",
            COLUMN_PROVIDER_ID = "provider_id",
            COLUMN_ACCEPTED = "accepted",
            COLUMN_ACCOUNT = "account",
            COLUMN_STATE = "state",
            COLUMN_DELAYED_UNTIL = "delayed_until",
            COLUMN_ERROR_ID = "error_id",
            COLUMN_USER_ID = "user_id",
            COLUMN_DISMISSED_BY = "dismissed_by",
            COLUMN_COLLECTED = "collected",
            COLUMN_TIMESTAMP = "timestamp";
    
    private static final String DATABASE_NAME = "payments.db";
    // Database version
    private static final int DATABASE_VERSION = 1;

    public PaymentsHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * provider_id, account and user_id are not null, so an insert missing any of them fails. _id
     * is autoincrement, but PaymentsDataSource.insertPayment supplies its own id.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        // Database creation sql statement
        String query = "create table " + TABLE_PAYMENTS + "("
                + COLUMN_ID + " integer primary key autoincrement, "
                + COLUMN_GLOBAL_ID + " integer default 0, "
                + COLUMN_PROVIDER_ID + " integer not null, "
                + COLUMN_ACCOUNT + " text not null, "

                + COLUMN_ACCEPTED + " integer default 0, "
                + COLUMN_STATE + " integer default 0, "
                + COLUMN_DELAYED_UNTIL + " integer default 0, "
                + COLUMN_ERROR_ID + " text default null, "

                + COLUMN_USER_ID + " integer not null, "
                + COLUMN_DISMISSED_BY + " integer default 0, "
                + COLUMN_COLLECTED + " integer default 0,"
                + COLUMN_TIMESTAMP + " integer default 0"
                + ")";

        database.execSQL(query);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion,
                          int newVersion) {
        Logger.e("Upgrading database from version %d to %d, which will destroy all old data", oldVersion, newVersion);
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_PAYMENTS);
        onCreate(database);
    }

    /**
     * Deletes every payment row, then closes this helper. Because insertPayment also consults
     * Hoard's last id, new ids continue from Hoard's stored value rather than restarting at 1.
     */
    public void clearAll() {
        getWritableDatabase().delete(TABLE_PAYMENTS, null, null);
        close();
    }
}
