/*
 * Static facade over the Remember key-value store, holding session, terminal and sync state under
 * fixed string keys. Setters and getters pair through those keys, and the defaults make missing
 * values read as logged out (user id -1), never synced (0 for timestamps and versions) or absent
 * (null for most strings). Composite operations such as the auto-login check, credential saving,
 * login-data import and logout combine several keys and must keep these conventions.
 */
package tm.alashow.ctkm.data;

import android.content.Context;
import android.content.Intent;

import com.tumblr.remember.Remember;

import java.util.Locale;

import tm.alashow.ctkm.Config;

import app.db.UserRepository;
import app.util.AppUtils;
import tm.alashow.ctkm.util.IntentManager;

import tm.alashow.ctkm.model.ResultData;
import tm.alashow.ctkm.model.Stats;
import tm.alashow.ctkm.ui.activity.LoginActivity;

public class Hoard {

    public static String BALANCE = "balance";
    public static String SERVER_URL = "serverUrl";

    public static String CURRENT_USER_ID = "currentUserId";
    public static String CURRENT_USER_PASSWORD = "currentUserPassword";

    public static String PROVIDERS_VERSION = "providersVersion";
    public static String ADMIN_PASSWORD = "adminPassword";
    public static String LOCAL_ID = "localId";
    public static String LAST_CONNECTION_AT = "lastConnectionAt";

    public static String AUTH_TOKEN = "authToken";
    public static String TECH_PHONE = "techPhone";
    /**
     * Joined with an update id as prefix_id; for example, id 42 gives the key updateShown_id_42.
     */
    public static String UPDATE_SHOWN_PREFIX = "updateShown_id";
    public static String TERMINAL_USERNAME = "terminalUsername";
    public static String APP_INITIALIZED = "appInitialized";
    public static String STATS_HASH = "statsHash";

    public static void removeValue(String key) {
        Remember.remove(key);
    }

    public static void markUpdateShown(long id) {
        putBoolean(String.format(Locale.ROOT, "%s_%d", UPDATE_SHOWN_PREFIX, id), true);
    }

    public static void putBoolean(String key, boolean value) {
        Remember.putBoolean(key, value);
    }

    public static void putString(String key, String value) {
        // A null value deletes the key, so the getter's default is returned afterwards; logout
        // relies on this to clear the password.
        if (value == null) {
            removeValue(key);
        } else {
            Remember.putString(key, value);
        }
    }

    public static void putLong(String key, long value) {
        Remember.putLong(key, value);
    }

    public static String getString(String key, String defaultValue) {
        return Remember.getString(key, defaultValue);
    }

    public static long getLong(String key, long defaultValue) {
        return Remember.getLong(key, defaultValue);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return Remember.getBoolean(key, defaultValue);
    }

    public static boolean isAppInitialized() {
        return getBoolean(APP_INITIALIZED, false);
    }

    public static boolean canAutoLogin(Context context) {
        long userId = Hoard.getCurrentUserId();
        String password = Hoard.getCurrentUserPassword();
        // A negative id, including the -1 default and the value logout writes, or a missing
        // password means there is no saved session.
        if (userId < 0 || AppUtils.isEmpty(password)) {
            return false;
        }
        // Id 0, the one isGuest reports, is checked against the admin password rather than the
        // user table; the saved value is already the MD5 written by saveCredentials, so md5 is
        // false.
        if (userId == 0) {
            return isAdminPassword(password, false);
        }
        // Other ids are checked through the user repository, again passing false, and the
        // repository is closed before returning.
        UserRepository userRepository = new UserRepository(context, true);
        boolean success = userRepository.checkPassword(userId, password, false);
        userRepository.close();
        return success;
    }

    public static void saveCredentials(long userId, String password) {
        setCurrentUserId(userId);
        // Only the MD5 of the password is stored, which is why canAutoLogin compares with md5
        // false.
        setCurrentUserPassword(AppUtils.md5(password));
    }

    public static void deductBalance(long amount) {
        // Uses the same hundredths unit as the balance; for example, 12345 minus 2000 stores
        // 10345, and no lower bound is applied.
        setBalance(getBalance() - amount);
    }

    public static void updateLastConnection() {
        putLong(LAST_CONNECTION_AT, System.currentTimeMillis());
    }

    public static boolean hasNewProviders(long serverVersion) {
        // The stored version defaults to 0, so any positive server version counts as new; with 3
        // stored, 4 is new and 3 is not.
        return serverVersion > getProvidersVersion();
    }

    public static void setProvidersVersion(long providersVersion) {
        putLong(PROVIDERS_VERSION, providersVersion);
    }

    public static boolean hasStatsChanged(Stats stats) {
        // Before any setStats the stored hash reads as the string "null", so any other signature
        // counts as changed.
        return !stats.getSignature().equals(getStatsHash());
    }

    public static void setStats(Stats stats) {
        setStatsHash(stats.getSignature());
    }

    public static void setStatsHash(String statsHash) {
        putString(STATS_HASH, statsHash);
    }

    public static void setTerminalUsername(String username) {
        putString(TERMINAL_USERNAME, username);
    }

    public static void setCurrentUserId(long currentUserId) {
        putLong(CURRENT_USER_ID, currentUserId);
    }

    public static void setCurrentUserPassword(String currentUserPassword) {
        putString(CURRENT_USER_PASSWORD, currentUserPassword);
    }

    public static void setAdminPassword(String password) {
        setEncryptedAdminPassword(password, true);
    }

    public static void setEncryptedAdminPassword(String password, boolean md5) {
        putString(ADMIN_PASSWORD, AppUtils.md5IfNeeded(password, md5));
    }

    public static void setAppInitialized(boolean flag) {
        putBoolean(APP_INITIALIZED, flag);
    }

    public static void setAuthToken(String authToken) {
        putString(AUTH_TOKEN, authToken);
    }

    public static void saveLoginData(ResultData resultData) {
        // The token and local id are always overwritten, the username only when the server sent
        // one, and the initialized flag is set last.
        setAuthToken(resultData.getAuthToken());
        setLocalId(resultData.getIds().getLocalId());

        if (resultData.getKeyValues().containsKey("username")) {
            setTerminalUsername((String) resultData.getKeyValues().get("username"));
        }
        setAppInitialized(true);
    }

    public static void setLocalId(long localId) {
        putLong(LOCAL_ID, localId);
    }

    public static void setServerUrl(String serverUrl) {
        putString(SERVER_URL, serverUrl);
    }

    public static void setBalance(long balance) {
        putLong(BALANCE, balance);
    }

    public static boolean isAdminPassword(String password, boolean md5) {
        // With md5 true the raw input is hashed first; with false it must already be in the stored
        // form. A missing stored password never matches.
        return (md5 ? AppUtils.md5(password) : password).equals(getAdminPassword());
    }

    public static long getCurrentUserId() {
        return getLong(CURRENT_USER_ID, -1);
    }

    public static boolean isGuest() {
        return getCurrentUserId() == 0;
    }

    public static String getCurrentUserPassword() {
        return getString(CURRENT_USER_PASSWORD, null);
    }


    public static String getStatsHash() {
        return getString(STATS_HASH, "null");
    }

    public static String getServerUrl() {
        return getString(SERVER_URL, "http://payments.example:9090/");
    }

    public static boolean isUpdateShown(long id) {
        return getBoolean(String.format(Locale.ROOT, "%s_%d", UPDATE_SHOWN_PREFIX, id), false);
    }

    public static String getAdminPassword() {
        return getString(ADMIN_PASSWORD, null);
    }

    public static long getLocalId() {
        return getLong(LOCAL_ID, 0);
    }

    public static long getLastConnectionAt() {
        return getLong(LAST_CONNECTION_AT, 0);
    }

    public static String getAuthToken() {
        return getString(AUTH_TOKEN, null);
    }

    public static long getProvidersVersion() {
        return getLong(PROVIDERS_VERSION, 0);
    }

    public static String getTerminalUsername() {
        return getString(TERMINAL_USERNAME, null);
    }

    public static long getBalance() {
        return getLong(BALANCE, 0);
    }

    public static String getFormattedBalance() {
        // Divides by 100 as a double, so 12345 is formatted from 123.45.
        return Config.amountFormat.format(getBalance() / 100d);
    }

    public static long getBalanceWhole() {
        // Integer division drops the hundredths: 12345 gives 123.
        return getBalance() / 100;
    }

    public static void logout(Context context) {
        // Writing -1 and removing the password makes canAutoLogin fail before the task restarts at
        // the login screen.
        setCurrentUserId(-1);
        setCurrentUserPassword(null);
        Intent loginIntent = new Intent(context, LoginActivity.class);
        IntentManager.from(context).restartTask(loginIntent);
    }
}
