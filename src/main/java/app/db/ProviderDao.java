/*
 * Keeps provider definitions in the providers table of main.db, matched by global_id. save updates
 * the row when one with that global_id exists and inserts one otherwise, with toContentValues
 * building the same column set for both. Reads rebuild each Provider with a nested Format taken
 * from the format_ columns. hidden is stored as 0 or 1: getVisible returns only rows with 0, and
 * hideAll sets every row to 1. Running hideAll before saving a full list therefore leaves rows
 * missing from that list hidden, while each saved row takes its own flag.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.orhanobut.logger.Logger;

import java.util.ArrayList;

import tm.alashow.ctkm.model.Provider;

public class ProviderDao {

    private MainDbHelper helper;
    private SQLiteDatabase database;
    /**
     * Projection for full-row reads. toProvider reads by name, so the order is free.
     */
    private String[] columns = new String[] {
            "_id",
            "global_id",
            "name",
            "min",
            "max",
            "logo",
            "format_placeholder",
            "format_prefix",
            "format_regex",
            "format_mask",
            "format_allowed_amounts",
            "hidden"
    };

    /**
     * Unlike the other DAOs, this one keeps no Context, since only the helper needs it.
     */
    public ProviderDao(Context context, boolean open) {
        helper = new MainDbHelper(context);
        if (open) {
            open();
        }
    }

    /**
     * Format fields come back null where a column holds no value. This is the case for
     * format_allowed_amounts on rows that existed before onUpgrade added the column.
     */
    private Provider toProvider(Cursor cursor) {
        Provider.Format format = new Provider.Format(
                cursor.getString(cursor.getColumnIndex("format_placeholder")),
                cursor.getString(cursor.getColumnIndex("format_prefix")),
                cursor.getString(cursor.getColumnIndex("format_regex")),
                cursor.getString(cursor.getColumnIndex("format_mask")),
                cursor.getString(cursor.getColumnIndex("format_allowed_amounts"))
        );
        return new Provider(
                cursor.getLong(cursor.getColumnIndex("_id")),
                cursor.getLong(cursor.getColumnIndex("global_id")),
                cursor.getString(cursor.getColumnIndex("name")),
                cursor.getLong(cursor.getColumnIndex("min")),
                cursor.getLong(cursor.getColumnIndex("max")),
                cursor.getString(cursor.getColumnIndex("logo")),
                format,
                cursor.getInt(cursor.getColumnIndex("hidden")) == 1
        );
    }

    /**
     * Only a count is needed, so just global_id is selected. Any number of matches counts as
     * existing.
     */
    private boolean exists(Provider provider) {
        Cursor cursor = database.query("providers", new String[]{"global_id"}, "global_id = ?", new String[]{String.valueOf(provider.getGlobalId())}, null, null, null);
        boolean notExist = cursor.getCount() == 0;
        cursor.close();
        return !notExist;
    }

    private ContentValues toContentValues(Provider provider) {
        ContentValues values = new ContentValues();
        values.put("global_id", provider.getGlobalId());
        values.put("name", provider.getName());
        values.put("min", provider.getMin());
        values.put("max", provider.getMax());
        values.put("logo", provider.getLogo());
        values.put("format_placeholder", provider.getFormat().getPlaceholder());
        values.put("format_prefix", provider.getFormat().getPrefix());
        values.put("format_regex", provider.getFormat().getRegex());
        values.put("format_mask", provider.getFormat().getMask());
        values.put("format_allowed_amounts", provider.getFormat().getAllowedAmounts());
        values.put("hidden", provider.isHidden() ? 1 : 0);
        return values;
    }

    public void close() {
        helper.close();
    }

    /**
     * Reads the new row back by the id the insert returned, so the result holds the assigned _id.
     */
    public Provider insert(ContentValues values) {
        long insertId = database.insert("providers", null, values);
        Cursor cursor = database.query("providers", columns,
                "_id = " + insertId, null, null, null, null);
        cursor.moveToFirst();
        Provider newProvider = toProvider(cursor);
        cursor.close();
        return newProvider;
    }

    public ArrayList getVisible() {
        ArrayList<Provider> providers = new ArrayList<>();
        Cursor cursor = database.query("providers", columns, "hidden = ?", new String[] { "0" }, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            providers.add(toProvider(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return providers;
    }

    public Provider findByGlobalId(long globalId) {
        // Returns null when no row has this global_id. With several matches, the first row is
        // used.
        Cursor cursor = database.query("providers", columns, "global_id = ?", new String[] {String.valueOf(globalId)}, null, null, null);
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }
        cursor.moveToFirst();
        Provider provider = toProvider(cursor);
        cursor.close();
        return provider;
    }


    /**
     * Every row, visible or not, is set to hidden, and no row is deleted.
     */
    public void hideAll() {
        ContentValues values = new ContentValues();
        values.put("hidden", 1);
        database.update("providers", values, null, null);
    }

    /**
     * The update targets every row with this global_id, and the name is used only in the debug
     * log.
     */
    public void save(Provider provider) {
        ContentValues values = toContentValues(provider);
        if (exists(provider)) {
            Logger.d("Updating a provider with name '%s'", provider.getName());
            database.update("providers", values, "global_id = ?", new String[]{String.valueOf(provider.getGlobalId())});
        } else {
            Logger.d("Creating a provider with name '%s'", provider.getName());
            insert(values);
        }
    }

    /**
     * Returns this so that construction and opening can be chained, unlike the void open of the
     * other DAOs.
     */
    public ProviderDao open() {
        database = helper.getWritableDatabase();
        return this;
    }
}
