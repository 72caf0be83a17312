/*
 * Reads and writes provider records in the providers table of main.db, matching rows by global id.
 * save updates the row with the same global id, or inserts one if none exists. hideAll sets hidden
 * to 1 on every row, and getVisible returns only rows with hidden 0. So after hideAll, the visible
 * rows are exactly those later saved with isHidden false. open() must run before any query.
 */
package tm.alashow.ctkm.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.orhanobut.logger.Logger;

import java.util.ArrayList;

import tm.alashow.ctkm.model.Provider;

public class ProvidersDataSource {

    private SQLiteDatabase database;
    private DbHelper dbHelper;

    /**
     * These are the columns readProvider reads by name. Each one must exist in the providers table
     * DbHelper.onCreate builds.
     */
    private String[] providerColumns = {
        DbHelper.COLUMN_ID,
        DbHelper.COLUMN_GLOBAL_ID,
        DbHelper.COLUMN_NAME,
        DbHelper.COLUMN_MIN,
        DbHelper.COLUMN_MAX,
        DbHelper.COLUMN_LOGO,
        DbHelper.COLUMN_FORMAT_PLACEHOLDER,
        DbHelper.COLUMN_FORMAT_PREFIX,
        DbHelper.COLUMN_FORMAT_REGEX,
        DbHelper.COLUMN_FORMAT_MASK,

        DbHelper.COLUMN_HIDDEN
    };

    public ProvidersDataSource(Context context, boolean openDb) {

        dbHelper = new DbHelper(context);

        if (openDb) open();
    }

    /**
     * Returns this, so a call can be chained right after construction.
     */
    public ProvidersDataSource open() throws SQLException {
        database = dbHelper.getWritableDatabase();

        return this;
    }

    public void closeDb() {
        dbHelper.close();
    }

    /**
     * Inserts the values as given, then reads the row back by its new id and returns it built from
     * the stored columns.
     */
    public Provider insertValues(ContentValues values) {
        long inserted_id = database.insert(DbHelper.TABLE_PROVIDERS, null, values);

        Cursor cursor = database.query(DbHelper.TABLE_PROVIDERS, providerColumns, DbHelper.COLUMN_ID + " = " + inserted_id, null, null, null, null);
        cursor.moveToFirst();
        Provider provider = readProvider(cursor);
        cursor.close();

        return provider;
    }

    public ArrayList<Provider> getVisible() {
        ArrayList<Provider> providers = new ArrayList<>();

        Cursor cursor = database.query(DbHelper.TABLE_PROVIDERS, providerColumns, DbHelper.COLUMN_HIDDEN + " = ?", new String[] {"0"}, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            providers.add(readProvider(cursor));
            cursor.moveToNext();
        }

        cursor.close();
        return providers;
    }

    /**
     * Updates every row whose global id matches; the local _id of an updated row stays the same.
     * Otherwise it inserts a new row with a fresh _id.
     */
    public void save(Provider provider) {
        ContentValues values = toValues(provider);
        if (existsByGlobalId(provider)) {
            Logger.a("Updating a provider with name '%s'", provider.getName());
            database.update(DbHelper.TABLE_PROVIDERS, values, DbHelper.COLUMN_GLOBAL_ID + " = ?", new String[]{String.valueOf(provider.getGlobalId())});
        } else {
            Logger.a("Creating a provider with name '%s'", provider.getName());
            insertValues(values);
        }
    }

    /**
     * Returns the first row with this global id, or null when there is none.
     */
    public Provider findByGlobalId(long id) {
        Provider provider = null;

        Cursor cursor = database.query(DbHelper.TABLE_PROVIDERS, providerColumns, DbHelper.COLUMN_GLOBAL_ID + " = ?", new String[] {String.valueOf(id)}, null, null, null);
        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            provider = readProvider(cursor);
        }
        cursor.close();

        return provider;
    }

    /**
     * The update has no selection, so it changes every row in the table.
     */
    public void hideAll() {
        ContentValues values = new ContentValues();
        values.put(DbHelper.COLUMN_HIDDEN, 1);

        database.update(DbHelper.TABLE_PROVIDERS, values, null, null);
    }

    /**
     * Reports whether any row has the provider's global id, counting matches on that one column.
     */
    private boolean existsByGlobalId(Provider provider) {
        Cursor cursor = database.query(DbHelper.TABLE_PROVIDERS, new String[]{DbHelper.COLUMN_GLOBAL_ID}, DbHelper.COLUMN_GLOBAL_ID + " = ?", new String[]{String.valueOf(provider.getGlobalId())}, null, null, null);
        boolean empty = cursor.getCount() == 0;
        cursor.close();

        return !empty;
    }

    /**
     * The four format columns are read into a Provider.Format first. hidden becomes true only when
     * the stored value is 1.
     */
    private Provider readProvider(Cursor cursor) {
        Provider.Format format = new Provider.Format(
            cursor.getString(cursor.getColumnIndex(DbHelper.COLUMN_FORMAT_PLACEHOLDER)),
            cursor.getString(cursor.getColumnIndex(DbHelper.COLUMN_FORMAT_PREFIX)),
            cursor.getString(cursor.getColumnIndex(DbHelper.COLUMN_FORMAT_REGEX)),
            cursor.getString(cursor.getColumnIndex(DbHelper.COLUMN_FORMAT_MASK))
        );

        return new Provider(
                cursor.getLong(cursor.getColumnIndex(DbHelper.COLUMN_ID)),
                cursor.getLong(cursor.getColumnIndex(DbHelper.COLUMN_GLOBAL_ID)),
                cursor.getString(cursor.getColumnIndex(DbHelper.COLUMN_NAME)),
                cursor.getLong(cursor.getColumnIndex(DbHelper.COLUMN_MIN)),
                cursor.getLong(cursor.getColumnIndex(DbHelper.COLUMN_MAX)),
                cursor.getString(cursor.getColumnIndex(DbHelper.COLUMN_LOGO)),
                format,
                cursor.getInt(cursor.getColumnIndex(DbHelper.COLUMN_HIDDEN)) == 1
        );
    }

    /**
     * _id is left out of the values, so an update keeps the row's id and an insert gets a new one.
     * hidden is stored as 1 or 0.
     */
    private ContentValues toValues(Provider provider) {
        ContentValues values = new ContentValues();

        values.put(DbHelper.COLUMN_GLOBAL_ID, provider.getGlobalId());
        values.put(DbHelper.COLUMN_NAME, provider.getName());
        values.put(DbHelper.COLUMN_MIN, provider.getMin());
        values.put(DbHelper.COLUMN_MAX, provider.getMax());
        values.put(DbHelper.COLUMN_LOGO, provider.getLogo());

        values.put(DbHelper.COLUMN_FORMAT_PLACEHOLDER, provider.getFormat().getPlaceholder());
        values.put(DbHelper.COLUMN_FORMAT_PREFIX, provider.getFormat().getPrefix());
        values.put(DbHelper.COLUMN_FORMAT_REGEX, provider.getFormat().getRegex());
        values.put(DbHelper.COLUMN_FORMAT_MASK, provider.getFormat().getMask());

        values.put(DbHelper.COLUMN_HIDDEN, provider.isHidden() ? 1 : 0);

        return values;
    }
}
