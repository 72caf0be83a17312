/*
 * Application entry point that sets up process-wide services on create: locale handling, the
 * key-value store, logging, image loading over the shared HTTP client, notification channels, a
 * preference-sync listener and a background update check. It also holds static handles that other
 * classes read, such as the main-thread Handler, the default SharedPreferences and the instance
 * behind getAppContext.
 */
package tm.alashow.ctkm;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;

import com.franmontiel.localechanger.LocaleChanger;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.tumblr.remember.Remember;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Response;

import app.util.AppUtils;
import tm.alashow.ctkm.data.Hoard;
import tm.alashow.ctkm.data.Notifications;
import tm.alashow.ctkm.model.CheckUpdate;
import tm.alashow.ctkm.model.Result;
import tm.alashow.ctkm.rest.ApiService;
import tm.alashow.ctkm.rest.ResponseHandler;
import tm.alashow.ctkm.rest.Summon;

public class App extends Application {

    public static volatile Handler mainHandler;
    private static App instance;
    /**
     * Kept in a static field because SharedPreferences holds registered listeners only weakly; a
     * lambda held nowhere else could be collected and stop firing.
     */
    public static SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;
    public static SharedPreferences preferences;
    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private void checkForUpdates() {
        Call call = ApiService.getClient().checkUpdate(CheckUpdate.createDefault());
        call.enqueue(new Summon() {
            @Override
            public void onSuccess(Call call, Response response) {
                new ResponseHandler(App.getAppContext(), this, call, response) {
                    @Override
                    public void onSuccess(Result result) {
                        ArrayList<CheckUpdate.Update> updates = result.getData().getUpdates();
                        // Only a non-empty list is handed on, and Notifications then skips entries
                        // already shown.
                        if (AppUtils.isCollectionNotEmpty(updates)) {
                            Notifications.showUpdateNotifications(App.getAppContext(), updates);
                        }
                    }
                };
            }

            // Network failures are ignored, so a failed check stays silent until the next app
            // start.
            @Override
            public void onFail(Call call, Throwable t) {
            }
        });
    }

    public static Context getAppContext() {
        // Valid only after onCreate has set instance; earlier calls fail on the null field.
        return instance.getApplicationContext();
    }

    private static void syncPreference(HashSet set, SharedPreferences preferences, String key) {
        // Only the watched keys are copied, as booleans defaulting to false, into Hoard's store;
        // Notifications reads network_notify from there, not from the default preferences.
        if (set.contains(key)) {
            boolean value = preferences.getBoolean(key, false);
            Hoard.putBoolean(key, value);
        }
    }

    private void registerPreferenceListener() {
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        HashSet<String> keys = new HashSet<>();
        keys.add("network_notify");
        keys.add("payment_accepted_time");
        preferenceListener = (preferences, key) -> syncPreference(keys, preferences, key);
        preferences.registerOnSharedPreferenceChangeListener(preferenceListener);
    }

    public static void initLocale(Context context) {
        if (context == null) {
            context = App.getAppContext();
        }
        LocaleChanger.setLocale(new Locale(Config.getLocaleLanguage()));
    }

    public static void changeLocale(Context context, String languageCode) {
        // Besides switching the locale, this persists the code and raises two flags for later
        // readers, then re-registers the channels so their names reload in the new language.
        LocaleChanger.setLocale(new Locale(languageCode));
        Remember.putString("locale", languageCode);
        Remember.putBoolean("localeChanged", true);
        Remember.putBoolean("forceTitleChange", true);
        Notifications.createNotificationChannels(context);
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LocaleChanger.onConfigurationChanged();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else, because the update check and the notification code reach the
        // context through getAppContext.
        instance = this;
        mainHandler = new Handler(getMainLooper());
        LocaleChanger.initialize(getApplicationContext(), Config.supportedLocales);

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // Initialized before checkForUpdates, whose result handling reads and writes Hoard values
        // through this store.
        Remember.init(getApplicationContext(), getPackageName() + "_preferences");

        Logger.addLogAdapter(new AndroidLogAdapter());

        Picasso.setSingletonInstance(new Picasso.Builder(this)
                .downloader(new OkHttp3Downloader(ApiService.getHttpClient()))
                .indicatorsEnabled(false)
                .build());

        initLocale(this);
        Notifications.createNotificationChannels(this);
        registerPreferenceListener();
        checkForUpdates();
    }
}
