/*
 * Keeps payment rows in payments.db and turns them into collection summaries. A payment is created
 * with an explicit id, then moves through numeric states 0 to 5 via updatePaymentFields,
 * dismissPayment and resetPayment. buildCollection totals rows in states 2 to 5, taking either
 * those not yet collected or those inside a time range. saveCollection flags the uncollected ones
 * as collected and hands the summary to CollectionDao, which writes to main.db. The database field
 * is null until open runs, so the DAO must be opened before any call that queries or updates.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import tm.alashow.ctkm.data.Hoard;
import tm.alashow.ctkm.model.Collection;
import tm.alashow.ctkm.model.Payment;
import tm.alashow.ctkm.model.Stats;
import tm.alashow.ctkm.model.User;

import app.util.AppUtils;
import tm.alashow.ctkm.Config;

public class PaymentDao {

    private Context context;
    private PaymentDbHelper helper;
    private SQLiteDatabase database;

    /**
     * Projection for full-row reads. toPayment reads by column name, so the order here is free.
     */
    private String[] columns = new String[] {
        "_id",
        "provider_id",
        "global_id",
        "accepted",
        "account",
        "state",
        "delayed_until",
        "error_id",
        "user_id",
        "dismissed_by",
        "timestamp",
        "collected",
    };

    public PaymentDao(Context context, boolean open) {
        this.context = context;
        helper = new PaymentDbHelper(this.context);
        if (open) {
            open();
        }
    }

    /**
     * The collected column holds 0 or 1 and becomes a boolean here. accepted, the amount written
     * by createPayment, is passed as the fifth constructor argument.
     */
    private Payment toPayment(Cursor cursor) {
        return new Payment(
                cursor.getLong(cursor.getColumnIndex("_id")),
                cursor.getLong(cursor.getColumnIndex("global_id")),
                cursor.getLong(cursor.getColumnIndex("provider_id")),
                cursor.getString(cursor.getColumnIndex("account")),
                cursor.getLong(cursor.getColumnIndex("accepted")),
                cursor.getShort(cursor.getColumnIndex("state")),
                cursor.getLong(cursor.getColumnIndex("delayed_until")),
                cursor.getString(cursor.getColumnIndex("error_id")),
                cursor.getLong(cursor.getColumnIndex("user_id")),
                cursor.getLong(cursor.getColumnIndex("dismissed_by")),
                cursor.getInt(cursor.getColumnIndex("collected")) == 1,
                cursor.getLong(cursor.getColumnIndex("timestamp"))
        );
    }

    public void close() {
        helper.close();
    }

    /**
     * Works in two steps on two databases: first every uncollected row in states 2 to 5 gets
     * collected = 1, then the summary row is inserted into main.db. getUncollected selects with
     * the same condition, so a collection it built covers exactly the rows flagged here, as long
     * as no payment changes in between.
     */
    public void saveCollection(Collection collection) {
        ContentValues values = new ContentValues();
        values.put("collected", 1);
        database.update("payments", values,
                "collected = ? and state >= ? and state <= ?",
                new String[]{"0", String.valueOf(2), String.valueOf(5)}
        );
        // A short-lived CollectionDao is opened and closed here, so the caller needs no handle on
        // main.db.
        CollectionDao collectionDao = new CollectionDao(context, true);
        collectionDao.insert(collection);
        collectionDao.close();
    }

    /**
     * The id is set explicitly, above both the counter and the newest row. E.g. counter 41, newest
     * row 40 gives id 42; counter 41, newest row 45 gives 46. A failed insert returns null.
     */
    public Payment createPayment(long providerId, long userId, String account, long amount) {
        ContentValues values = new ContentValues();

        // the new id is above both the stored counter and the last row id
        long newId = Hoard.getLocalId() + 1;
        long latestId = getLastId();
        newId = Math.max(newId, latestId + 1);

        // Setting _id explicitly replaces the id the table's autoincrement would have chosen.
        values.put("_id", newId);
        values.put("provider_id", providerId);
        values.put("accepted", amount);
        values.put("account", account);
        values.put("user_id", userId);
        values.put("timestamp", Calendar.getInstance().getTimeInMillis());
        // SQLiteDatabase.insert returns -1 when the row cannot be written, which fails the check
        // below.
        long insertId = database.insert("payments", null, values);
        if (insertId > 0) {
            // The stored counter follows the id just used, so the next call starts from insertId +
            // 1 even if rows are later deleted.
            Hoard.setLocalId(insertId);
            Cursor cursor = database.query("payments", columns, "_id = " + insertId, null, null, null, null);
            if (cursor.moveToFirst()) {
                Payment payment = toPayment(cursor);
                cursor.close();
                return payment;
            }
        } else {
            // After a failure the counter moves to latestId + 1, so the next call tries latestId +
            // 2. For example, newest row 40 gives a counter of 41, and the next try computes
            // max(42, 41) = 42.
            Hoard.setLocalId(latestId + 1);
        }
        return null;
    }

    /**
     * Marks the payment cancelled by setting state 5 and the dismissing user's id, on both the
     * object and its row. buildCollection counts state 5 as cancelled.
     */
    public void dismissPayment(User user, Payment payment) {
        payment.setDismissedBy(user.getId());
        payment.setState((short) 5);
        ContentValues values = new ContentValues();
        values.put("dismissed_by", payment.getDismissedBy());
        values.put("state", payment.getState());
        database.update("payments", values, "_id = ?", new String[] { String.valueOf(payment.getId()) });
    }

    /**
     * Returns the newest payments first, by _id descending.
     */
    public ArrayList getPayments() {
        return this.getPaymentsSorted(true); //sort DESC by default
    }

    public ArrayList getPaymentsSorted(boolean desc) {
        ArrayList<Payment> payments = new ArrayList<>();
        // Returns every row with no limit, in _id order.
        Cursor cursor = database.query("payments", columns, null, null, null, null, "_id" + (desc ? " DESC" : " ASC"));
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            payments.add(toPayment(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return payments;
    }

    public ArrayList getPaymentsByState(int[] states) {
        ArrayList<Payment> payments = new ArrayList<>();
        // One placeholder is generated per state: {2, 3} gives "state IN (?,?)" with arguments "2"
        // and "3". Results are oldest first and capped at Config.maxPageSize rows.
        Cursor cursor = database.query("payments", columns,
                String.format("%s IN (%s)", "state", TextUtils.join(",", Collections.nCopies(states.length, "?"))),
                AppUtils.intArrayToStrings(states),
                null, null, "_id ASC", String.valueOf(Config.maxPageSize));
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            payments.add(toPayment(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return payments;
    }

    /**
     * The zero bounds are not used in the uncollected branch, so this totals every uncollected
     * payment in states 2 to 5 regardless of time.
     */
    public Collection getUncollected() {
        return buildCollection(0, 0, true);
    }

    public long getLastId() {
        // Ordering by _id descending with limit 1 yields the highest id. An empty table gives 0,
        // so createPayment's candidate from this side is 1.
        Cursor cursor = database.query("payments",
                new String[]{"_id"},
                null, null, null, null,
                "_id DESC", "1");
        cursor.moveToFirst();
        if (cursor.getCount() == 0) {
            cursor.close();
            return 0l;
        }
        long id = cursor.getLong(cursor.getColumnIndex("_id"));
        cursor.close();
        return id;
    }

    public Payment getPaymentById(long paymentId) {
        // Returns null when no row has this id.
        Cursor cursor = database.query("payments", columns, "_id = ?", new String[] {String.valueOf(paymentId)}, null, null, null);
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }
        cursor.moveToFirst();
        Payment payment = toPayment(cursor);
        cursor.close();
        return payment;
    }

    /**
     * Only states 2 to 5 are read. In the time-range branch the collected flag is not checked, and
     * both timestamp bounds are inclusive.
     */
    public Collection buildCollection(long timestampFrom, long timestampTo, boolean uncollected) {
        Collection collection = new Collection();
        Cursor cursor;

        if (uncollected) {
            cursor = database.query(
                    "payments", columns,
                    "collected = ? and state >= ? and state <= ?",
                    new String[] { "0", String.valueOf(2), String.valueOf(5) },
                    null, null, null);
        } else {
            cursor = database.query(
                    "payments", columns,
                    "state >= ? and state <= ? and timestamp >= ? and timestamp <= ?",
                    new String[] { String.valueOf(2), String.valueOf(5), String.valueOf(timestampFrom), String.valueOf(timestampTo) },
                    null, null, null);
        }

        Payment payment;
        long timestampStart = 0, timestampEnd = 0, amount = 0, failedAmount = 0, cancelledAmount = 0;
        int count = 0, failedCount = 0, cancelledCount = 0;
        cursor.moveToFirst();
        // Totals are taken in one pass. Rows in state 2 for 100, state 3 for 50 and state 5 for 20
        // give count 3 and amount 170, failed 1 and 50, cancelled 1 and 20, and a provider stat of
        // 100. Amount and count include failed and cancelled rows, while only state 2 reaches
        // provider stats.
        while (!cursor.isAfterLast()) {
            payment = toPayment(cursor);
            // The window runs from the first to the last row in the cursor's order, since no ORDER
            // BY is given. With no rows both ends stay 0.
            if (cursor.isFirst()) {
                timestampStart = payment.getTimestamp();
            }
            if (cursor.isLast()) {
                timestampEnd = payment.getTimestamp();
            }
            count ++;
            amount += payment.getAmount();
            switch (payment.getState()) {
                case 5:
                    cancelledCount ++;
                    cancelledAmount += payment.getAmount();
                    break;
                case 3:
                case 4:
                    failedCount ++;
                    failedAmount += payment.getAmount();
                    break;
                case 2:
                    collection.addProviderStat(payment.getProviderId(), payment.getAmount());
                    break;
            }
            cursor.moveToNext();
        }
        cursor.close();

        // The user id comes from Hoard.getCurrentUserId, not from the payments. The zero
        // timestamps of an empty result are still formatted.
        collection.update(amount, failedAmount, cancelledAmount, count,
                failedCount, cancelledCount,
                AppUtils.formatTimestamp(timestampStart),
                AppUtils.formatTimestamp(timestampEnd),
                Hoard.getCurrentUserId());
        return collection;
    }

    /**
     * Sums accepted over uncollected rows in state 2 only, so failed and cancelled payments are
     * left out.
     */
    public Stats getStats() {
        String query = String.format("select sum(%s) from %s where %s = ? and %s = ?",
                "accepted",
                "payments",
                "collected",
                "state");
        Cursor cursor = database.rawQuery(query, new String[] { "0", String.valueOf(2) });
        int totalAccepted = 0;
        // If the cursor has no row, the total stays 0.
        if (cursor.moveToFirst()) {
            totalAccepted = cursor.getInt(0);
        }
        cursor.close();
        return new Stats(totalAccepted);
    }


    public void open() {
        database = helper.getWritableDatabase();
    }

    /**
     * Writes 0 to delayed_until on both the object and the row, which is the column's schema
     * default.
     */
    public void delayPayment(Payment payment) {
        payment.setDelayedUntil(0L);
        ContentValues values = new ContentValues();
        values.put("delayed_until", payment.getDelayedUntil());
        database.update("payments", values, "_id = ?", new String[] { String.valueOf(payment.getId()) });
    }

    /**
     * Returns the payment to state 0 with no dismissing user. This takes it out of the 2 to 5
     * range that buildCollection and saveCollection work on.
     */
    public void resetPayment(Payment payment) {
        payment.setDismissedBy(0L);
        payment.setState((short) 0);
        ContentValues values = new ContentValues();
        values.put("dismissed_by", payment.getDismissedBy());
        values.put("state", payment.getState());
        database.update("payments", values, "_id = ?", new String[] { String.valueOf(payment.getId()) });
    }

    /**
     * Leaves the timestamp column unchanged.
     */
    public void updatePayment(Payment payment) {
        updatePaymentFields(payment, false);
    }

    public void updatePaymentFields(Payment payment, boolean updateTimestamp) {
        ContentValues values = new ContentValues();

        // The timestamp is written only on request, since buildCollection's time range and its
        // window depend on it.
        if (updateTimestamp) {
            values.put("timestamp", payment.getTimestamp());
        }

        // error_id, delayed_until and global_id are each written only when set. Columns not put
        // here keep their stored values, so this method never clears them.
        if (payment.hasFatalError()) {
            values.put("error_id", payment.getError().getId());
        }

        if (payment.isDelayed()) {
            values.put("delayed_until", payment.getDelayedUntil());
        }

        if (payment.getGlobalId() > 0) {
            values.put("global_id", payment.getGlobalId());
        }

        // State is always written. Values outside 0 to 5 are logged and stored as 4, which
        // buildCollection counts as failed, while the object keeps its own value.
        short state = payment.getState();
        if (state >= 0 && state <= 5) {
            values.put("state", (int) state);
        } else {
            Logger.wtf("Unknown state received for payment: %s", payment);
            values.put("state", (short) 4);
        }

        database.update("payments", values, "_id = ?", new String[]{String.valueOf(payment.getId())});
    }
}
