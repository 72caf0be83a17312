/*
 * Keeps the local payment queue in payments.db: inserts new payments, updates them as their state
 * changes, and sums them into Collection objects. open() must run before any query. States are
 * small integers. updatePayment accepts 0 to 5 and stores 4 for anything else. buildCollection
 * counts state 2 toward provider stats, 3 and 4 as failed, and 5 as cancelled. dismiss sets 5 and
 * undismiss sets 0. markCollected uses the same filter as buildPendingCollection: uncollected
 * payments in states 2 to 5. It flags those rows as collected and stores the given collection
 * through CollectionsDataSource.
 */
package tm.alashow.ctkm.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import tm.alashow.ctkm.Config;
import tm.alashow.ctkm.data.Hoard;
import tm.alashow.ctkm.model.Collection;
import tm.alashow.ctkm.model.Payment;
import tm.alashow.ctkm.model.Stats;
import tm.alashow.ctkm.model.User;
import tm.alashow.ctkm.util.U;

public class PaymentsDataSource {
    private SQLiteDatabase database; // Database Fields
    private PaymentsHelper paymentsHelper;
    private Context context;
    /**
     * These are the columns readPayment reads by name. Each one must exist in the table
     * PaymentsHelper.onCreate builds.
     */
    private String[] paymentColumns = {
            PaymentsHelper.COLUMN_ID,
            PaymentsHelper.COLUMN_PROVIDER_ID,
            PaymentsHelper.COLUMN_GLOBAL_ID,
            PaymentsHelper.COLUMN_ACCEPTED,
            PaymentsHelper.COLUMN_ACCOUNT,
            PaymentsHelper.COLUMN_STATE,
            PaymentsHelper.COLUMN_DELAYED_UNTIL,
            PaymentsHelper.COLUMN_ERROR_ID,

            PaymentsHelper.COLUMN_USER_ID,
            PaymentsHelper.COLUMN_DISMISSED_BY,
            PaymentsHelper.COLUMN_TIMESTAMP,
            PaymentsHelper.COLUMN_COLLECTED
    };

    public PaymentsDataSource(Context context, boolean openDb) {
        this.context = context;

        paymentsHelper = new PaymentsHelper(this.context);

        if (openDb) open();
    }

    public void open() throws SQLException {
        database = paymentsHelper.getWritableDatabase();
    }

    public void closeDb() {
        paymentsHelper.close();
    }

    /**
     * The id is chosen here rather than by autoincrement: it is the larger of Hoard's last id + 1
     * and the table's highest id + 1. For example, with Hoard at 41 and a table max of 50, it
     * uses 51.
     */
    public Payment insertPayment(long providerId, long userId, String account, long accepted) {

        ContentValues values = new ContentValues();

        long lastId = getLastId();
        long paymentId = Math.max(Hoard.getLastPaymentId() + 1, lastId + 1);
        values.put(PaymentsHelper.COLUMN_ID, paymentId);

        values.put(PaymentsHelper.COLUMN_PROVIDER_ID, providerId);
        values.put(PaymentsHelper.COLUMN_ACCEPTED, accepted);
        values.put(PaymentsHelper.COLUMN_ACCOUNT, account);
        values.put(PaymentsHelper.COLUMN_USER_ID, userId);
        values.put(PaymentsHelper.COLUMN_TIMESTAMP, Calendar.getInstance().getTimeInMillis());

        // On success, Hoard takes the new id, so ids keep rising even after the table is emptied.
        // If the insert fails, Hoard is set to lastId + 1. With a table max of 50, Hoard becomes
        // 51 and the next call tries max(52, 51) = 52.
        long inserted_id = database.insert(PaymentsHelper.TABLE_PAYMENTS, null, values);

        if (inserted_id > 0) {
            Hoard.setLastPaymentId(inserted_id);

            Cursor cursor = database.query(PaymentsHelper.TABLE_PAYMENTS, paymentColumns, PaymentsHelper.COLUMN_ID + " = " + inserted_id, null, null, null, null);
            // Returns null if the inserted row cannot be read back.
            if (cursor.moveToFirst()) {
                Payment payment = readPayment(cursor);
                cursor.close();
                return payment;
            } else return null;
        } else {
            Hoard.setLastPaymentId(lastId + 1);

            return null;
        }
    }

    /**
     * Reads the highest _id with a descending order and a limit of 1. Returns 0 when the table is
     * empty.
     */
    public long getLastId() {
        long last_id;
        Cursor cursor = database.query(PaymentsHelper.TABLE_PAYMENTS, new String[]{PaymentsHelper.COLUMN_ID}, null, null, null, null, PaymentsHelper.COLUMN_ID + " DESC", "1");
        cursor.moveToFirst();
        if (cursor.getCount() == 0) last_id = 0;
        else {
            last_id = cursor.getLong(cursor.getColumnIndex(PaymentsHelper.COLUMN_ID));
        }
        cursor.close();
        return last_id;
    }

    public ArrayList<Payment> getAll() {
        return getAllOrdered(true);
    }

    /**
     * Orders by _id, so getAll lists the highest ids first.
     */
    public ArrayList<Payment> getAllOrdered(boolean desc) {
        ArrayList<Payment> payments = new ArrayList<>();

        Cursor cursor = database.query(PaymentsHelper.TABLE_PAYMENTS, paymentColumns, null, null, null, null, PaymentsHelper.COLUMN_ID + (desc ? " DESC" : " ASC"));
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            payments.add(readPayment(cursor));
            cursor.moveToNext();
        }

        cursor.close();
        return payments;
    }

    /**
     * Builds one placeholder per state, so {2, 3} becomes "state IN (?,?)" with the arguments "2"
     * and "3". The result lists the lowest ids first and holds at most Config.maxPageSize rows.
     */
    public ArrayList<Payment> getByStates(final int[] state) {
        ArrayList<Payment> payments = new ArrayList<>();

        String selection = String.format("%s IN (%s)", PaymentsHelper.COLUMN_STATE, TextUtils.join(",", Collections.nCopies(state.length, "?")));
        String[] selectionArgs = U.toStringArray(state);

        Cursor cursor = database.query(PaymentsHelper.TABLE_PAYMENTS, paymentColumns, selection, selectionArgs, null, null, PaymentsHelper.COLUMN_ID + " ASC", String.valueOf(Config.maxPageSize));
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            payments.add(readPayment(cursor));
            cursor.moveToNext();
        }

        cursor.close();
        return payments;
    }

    /**
     * Returns null when no payment has this id.
     */
    public Payment getById(long id) {
        Payment payment = null;

        Cursor cursor = database.query(PaymentsHelper.TABLE_PAYMENTS, paymentColumns, "_id = ?", new String[]{String.valueOf(id)}, null, null, null);
        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            payment = readPayment(cursor);
        }
        cursor.close();

        return payment;
    }

    /**
     * Error id, delayed-until and global id are written only when the payment has a value for
     * them. Otherwise the stored values stay as they were, so a delay is cleared through
     * resetDelay rather than here. State is written on every call.
     */
    public void updatePayment(Payment payment) {
        ContentValues values = new ContentValues();

        if (payment.hasError()) values.put(PaymentsHelper.COLUMN_ERROR_ID, payment.getError().getId());

        if (payment.isDelayed())
            values.put(PaymentsHelper.COLUMN_DELAYED_UNTIL, payment.getDelayedUntil());

        if (payment.getGlobalId() > 0)
            values.put(PaymentsHelper.COLUMN_GLOBAL_ID, payment.getGlobalId());

        short state = payment.getState();

        // Any state outside 0 to 5 is logged and stored as 4. For example, a state of 7 is saved
        // as 4.
        if (!(state >= 0 && state <= 5)) {
            Logger.e("Unknown state received for payment: %s", payment);
            state = 4;
        }

        values.put(PaymentsHelper.COLUMN_STATE, state);

        database.update(PaymentsHelper.TABLE_PAYMENTS, values, PaymentsHelper.COLUMN_ID + " = ?", new String[]{String.valueOf(payment.getId())});
    }

    /**
     * Sets the delay to 0 on both the object and its row, so the two stay in step.
     */
    public void resetDelay(Payment payment) {
        payment.setDelayedUntil(0);

        ContentValues values = new ContentValues();
        values.put(PaymentsHelper.COLUMN_DELAYED_UNTIL, payment.getDelayedUntil());

        database.update(PaymentsHelper.TABLE_PAYMENTS, values, PaymentsHelper.COLUMN_ID + " = ?", new String[]{String.valueOf(payment.getId())});
    }

    /**
     * Records the dismissing user's id and state 5 on both the object and the row, so the caller's
     * object matches the database.
     */
    public void dismiss(User user, Payment payment) {
        payment.setDismissedBy(user.getId());
        payment.setState((short) 5); // Canceled

        ContentValues values = new ContentValues();
        values.put(PaymentsHelper.COLUMN_DISMISSED_BY, payment.getDismissedBy());
        values.put(PaymentsHelper.COLUMN_STATE, payment.getState());

        database.update(PaymentsHelper.TABLE_PAYMENTS, values, PaymentsHelper.COLUMN_ID + " = ?", new String[]{String.valueOf(payment.getId())});
    }

    /**
     * Resets state to 0 and dismissed_by to 0. The state held before dismissal is not kept, so the
     * payment always returns to 0.
     */
    public void undismiss(Payment payment) {
        payment.setDismissedBy(0);
        payment.setState((short) 0);

        ContentValues values = new ContentValues();
        values.put(PaymentsHelper.COLUMN_DISMISSED_BY, payment.getDismissedBy());
        values.put(PaymentsHelper.COLUMN_STATE, payment.getState());

        database.update(PaymentsHelper.TABLE_PAYMENTS, values, PaymentsHelper.COLUMN_ID + " = ?", new String[]{String.valueOf(payment.getId())});
    }

    /**
     * Sums accepted over payments that are uncollected and in state 2. The sum is read with getInt
     * and wrapped in a Stats object.
     */
    public Stats getAcceptedTotal() {
        int coins = 0;

        String query = String.format("select sum(%s) from %s where %s = ? and %s = ?", PaymentsHelper.COLUMN_ACCEPTED, PaymentsHelper.TABLE_PAYMENTS, PaymentsHelper.COLUMN_COLLECTED, PaymentsHelper.COLUMN_STATE);
        Cursor cursor = database.rawQuery(query, new String[]{"0", String.valueOf(2)});

        if (cursor.moveToFirst()) coins = cursor.getInt(0);
        cursor.close();

        return new Stats(coins);
    }


    /**
     * With reset true, it selects every uncollected payment in states 2 to 5 and ignores the time
     * arguments. With reset false, it selects payments in states 2 to 5 whose timestamp falls
     * within the inclusive bounds, whether collected or not.
     */
    public Collection buildCollection(long begin_time, long end_time, boolean reset) {
        Collection collection = new Collection();

        Cursor cursor;

        if (reset)
            cursor = database.query(
                PaymentsHelper.TABLE_PAYMENTS, paymentColumns,
                PaymentsHelper.COLUMN_COLLECTED + " = ? and " + PaymentsHelper.COLUMN_STATE + " >= ? and " + PaymentsHelper.COLUMN_STATE + " <= ?",
                new String[]{"0", String.valueOf(2), String.valueOf(5)}, null, null, null
        );
        else
            cursor = database.query(
                PaymentsHelper.TABLE_PAYMENTS, paymentColumns,
                PaymentsHelper.COLUMN_STATE + " >= ? and " + PaymentsHelper.COLUMN_STATE + " <= ? and " + PaymentsHelper.COLUMN_TIMESTAMP + " >= ? and " + PaymentsHelper.COLUMN_TIMESTAMP + " <= ?",
                new String[]{String.valueOf(2), String.valueOf(5), String.valueOf(begin_time), String.valueOf(end_time)}, null, null, null
        );


        long _begin_time = 0,
                _end_time = 0,
                _amount = 0, _failed_amount = 0, _cancelled_amount = 0;
        int _count = 0, _failed_count = 0, _cancelled_count = 0;

        // The begin and end times come from the rows the unordered cursor lists first and last.
        // With no rows, both stay 0 and the count and amounts stay 0.
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            Payment payment = readPayment(cursor);

            _begin_time = cursor.isFirst() ? payment.getTimestamp() : _begin_time;
            _end_time = cursor.isLast() ? payment.getTimestamp() : _end_time;

            // The count and total amount include every selected state. For example, amounts 10
            // (state 2), 5 (state 3) and 2 (state 5) give amount 17, failed 5, cancelled 2 and
            // count 3. Only the 10 reaches provider stats.
            _count++;
            _amount += payment.getAmount();
            switch (payment.getState()) {
                case 2:
                    collection.incrementProviderStats(payment.getProviderId(), payment.getAmount());
                    break;
                case 3: //Failed
                case 4:
                    _failed_count++;
                    _failed_amount += payment.getAmount();
                    break;
                case 5: //Cancelled
                    _cancelled_count++;
                    _cancelled_amount += payment.getAmount();
                    break;
            }
        }
        cursor.close();

        // The user id comes from Hoard, not from the payments that were summed.
        collection.create(_amount, _failed_amount, _cancelled_amount, _count, _failed_count, _cancelled_count, U.formatDateTime(_begin_time), U.formatDateTime(_end_time), Hoard.getUserId());

        return collection;
    }

    /**
     * Passing reset true means the two zero time arguments are not used by the query.
     */
    public Collection buildPendingCollection() {
        return buildCollection(0, 0, true);
    }


    /**
     * The collected flag is set before the collection row is written. The insert goes through a
     * new CollectionsDataSource on main.db, so the two writes are separate databases and are not
     * one transaction.
     */
    public void markCollected(Collection collection) {
        ContentValues values = new ContentValues();
        values.put(PaymentsHelper.COLUMN_COLLECTED, 1);
        database.update(
            PaymentsHelper.TABLE_PAYMENTS, values,
            PaymentsHelper.COLUMN_COLLECTED + " = ? and " + PaymentsHelper.COLUMN_STATE + " >= ? and " + PaymentsHelper.COLUMN_STATE + " <= ?",
            new String[]{"0", String.valueOf(2), String.valueOf(5)}
        );

        CollectionsDataSource collectionsDataSource = new CollectionsDataSource(context, true);
        collectionsDataSource.insert(collection);
    }

    /**
     * Maps the current row to a Payment by column name; collected becomes true only when the
     * stored value is 1.
     */
    private Payment readPayment(Cursor cursor) {
        return new Payment(
            cursor.getLong(cursor.getColumnIndex(PaymentsHelper.COLUMN_ID)),
            cursor.getLong(cursor.getColumnIndex(PaymentsHelper.COLUMN_GLOBAL_ID)),

            cursor.getLong(cursor.getColumnIndex(PaymentsHelper.COLUMN_PROVIDER_ID)),
            cursor.getString(cursor.getColumnIndex(PaymentsHelper.COLUMN_ACCOUNT)),
            cursor.getLong(cursor.getColumnIndex(PaymentsHelper.COLUMN_ACCEPTED)),
            cursor.getShort(cursor.getColumnIndex(PaymentsHelper.COLUMN_STATE)),
            cursor.getLong(cursor.getColumnIndex(PaymentsHelper.COLUMN_DELAYED_UNTIL)),
            cursor.getString(cursor.getColumnIndex(PaymentsHelper.COLUMN_ERROR_ID)),

            cursor.getLong(cursor.getColumnIndex(PaymentsHelper.COLUMN_USER_ID)),
            cursor.getLong(cursor.getColumnIndex(PaymentsHelper.COLUMN_DISMISSED_BY)),
            cursor.getInt(cursor.getColumnIndex(PaymentsHelper.COLUMN_COLLECTED)) == 1,
            cursor.getLong(cursor.getColumnIndex(PaymentsHelper.COLUMN_TIMESTAMP))
        );
    }
}
