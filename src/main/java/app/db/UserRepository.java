package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import tm.alashow.ctkm.data.Hoard;
import tm.alashow.ctkm.model.User;

import app.util.AppUtils;

/**
 * Reads and writes the "users" table in main.db. The admin has no row there: id 0 stands for it,
 * built by User.createAdmin() with the password kept in Hoard. Passwords are stored as
 * AppUtils.md5 of the plain text, which is what User.checkPassword compares against.
 */
public class UserRepository {

    private MainDbHelper helper;
    private SQLiteDatabase database;

    private String[] columns = new String[] {
            "_id",
            "username",
            "password",
            "seller",
            "can_pay_with_coins",
            "can_collect"
    };

    /**
     * With open=false, database stays null until open() is called.
     */
    public UserRepository(Context context, boolean open) {
        helper = new MainDbHelper(context);
        if (open) {
            open();
        }
    }

    /**
     * Only a stored 1 in a flag column maps to true.
     */
    private User toUser(Cursor cursor) {
        return new User(
                cursor.getLong(cursor.getColumnIndex("_id")),
                cursor.getString(cursor.getColumnIndex("username")),
                cursor.getString(cursor.getColumnIndex("password")),
                cursor.getInt(cursor.getColumnIndex("seller")) == 1,
                cursor.getInt(cursor.getColumnIndex("can_pay_with_coins")) == 1,
                cursor.getInt(cursor.getColumnIndex("can_collect")) == 1
        );
    }

    /**
     * Name and flags only; the password is written by updatePassword and updateUser.
     */
    private ContentValues toContentValues(User user) {
        ContentValues values = new ContentValues();
        values.put("username", user.getUsername());
        values.put("seller", user.isSeller() ? 1 : 0);
        values.put("can_pay_with_coins", user.isCanPayWithCoins() ? 1 : 0);
        values.put("can_collect", user.isCanCollect() ? 1 : 0);
        return values;
    }

    public void close() {
        helper.close();
    }

    /**
     * Returns this so it can be chained after the constructor.
     */
    public UserRepository open() {
        database = helper.getWritableDatabase();
        return this;
    }

    /**
     * Rows come in _id order. With withAdmin the admin is put first, so a list position equals
     * the user id as long as ids run 1, 2, 3... (the login spinner relies on that).
     */
    public ArrayList<User> getUsers(boolean withAdmin) {
        ArrayList<User> users = new ArrayList<>();
        if (withAdmin) {
            users.add(User.createAdmin());
        }
        Cursor cursor = database.query("users", columns, null, null, null, null, "_id ASC");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            users.add(toUser(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return users;
    }

    /**
     * Id 0 gives the admin; any other id is looked up in the table (null when no row has it).
     */
    public User getUser(long id) {
        if (id == 0) {
            return User.createAdmin();
        }
        return getById(id);
    }

    /**
     * Looks the id up in the table only. Returns null when no row has this id.
     */
    public User getById(long id) {
        Cursor cursor = database.query("users", columns, "_id = ?", new String[] {String.valueOf(id)}, null, null, null);
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }
        cursor.moveToFirst();
        User user = toUser(cursor);
        cursor.close();
        return user;
    }

    /**
     * Returns null when there is no such user.
     */
    public String getUserName(long id) {
        User user = getUser(id);
        return user == null ? null : user.getUsername();
    }

    /**
     * With md5 true the password is plain text and is hashed first; with false it is already a
     * hash (as Hoard keeps the current user's password). An unknown id gives false.
     */
    public boolean checkPassword(long id, String password, boolean md5) {
        User user = getUser(id);
        if (user == null) {
            return false;
        }
        return AppUtils.equalsOrBothEmpty(user.getPassword(), AppUtils.md5IfNeeded(password, md5));
    }

    /**
     * The flags keep the schema defaults (seller, can pay with coins, not a collector). Returns
     * the re-read row, or null when the insert failed.
     */
    public User createUser(String username, String password) {
        ContentValues values = new ContentValues();
        values.put("username", username);
        values.put("password", AppUtils.md5(password));
        long insertId = database.insert("users", null, values);
        return getById(insertId);
    }

    /**
     * True when no row has this exact (case-sensitive) name.
     */
    public boolean isUsernameAvailable(String username) {
        Cursor cursor = database.query("users", new String[] {"_id"}, "username = ?", new String[] {username}, null, null, null);
        boolean available = cursor.getCount() == 0;
        cursor.close();
        return available;
    }

    /**
     * Writes the name and the three flags of the user's row. The password is left as it is.
     */
    public void save(User user) {
        database.update("users", toContentValues(user), "_id = ?", new String[] {String.valueOf(user.getId())});
    }

    /**
     * user must carry the new plain password; its md5 is stored.
     */
    public void updatePassword(User user) {
        ContentValues values = new ContentValues();
        values.put("password", AppUtils.md5(user.getPassword()));
        database.update("users", values, "_id = ?", new String[] {String.valueOf(user.getId())});
    }

    /**
     * Writes name, flags and the md5 of the user's plain password. The admin has no row, so its
     * password goes to Hoard instead. Returns this, so close() can be chained.
     */
    public UserRepository updateUser(User user) {
        if (user.isAdmin()) {
            Hoard.setAdminPassword(user.getPassword());
            return this;
        }
        ContentValues values = toContentValues(user);
        values.put("password", AppUtils.md5(user.getPassword()));
        database.update("users", values, "_id = ?", new String[] {String.valueOf(user.getId())});
        return this;
    }
}
