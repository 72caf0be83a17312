/*
 * Exercises the main screen, the drawer, the toolbar balance, the provider list, both settings
 * screens, update notifications and auto-login under Robolectric. Most tests first register a
 * point and log in a role through the shared helpers, then start activities. content reads the
 * fragment in R.id.container, and menuTags reads the drawer's tags in order, so role checks
 * compare whole lists. Background work is settled with idle or polled with waitFor before
 * asserting.
 */
package tm.alashow.ctkm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.DatabaseUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.franmontiel.localechanger.LocaleChanger;
import com.tumblr.remember.Remember;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.db.MainDbHelper;
import app.db.PaymentDbHelper;
import app.db.ProviderDao;
import app.db.UserRepository;
import app.settings.AdminSettingsFragment;
import app.settings.UserSettingsFragment;
import tm.alashow.ctkm.data.Hoard;
import tm.alashow.ctkm.data.Notifications;
import tm.alashow.ctkm.model.CheckUpdate;
import tm.alashow.ctkm.model.MenuActivity;
import tm.alashow.ctkm.model.PaymentEvent;
import tm.alashow.ctkm.model.Provider;
import tm.alashow.ctkm.model.User;
import tm.alashow.ctkm.rest.ApiService;
import tm.alashow.ctkm.saztoleg.R;
import tm.alashow.ctkm.service.SyncService;
import tm.alashow.ctkm.ui.activity.ChangePasswordActivity;
import tm.alashow.ctkm.ui.activity.MainActivity;
import tm.alashow.ctkm.ui.activity.NewPaymentActivity;
import tm.alashow.ctkm.ui.activity.RegisterPointActivity;
import tm.alashow.ctkm.ui.activity.ReportActivity;
import tm.alashow.ctkm.ui.activity.SettingsActivity;
import tm.alashow.ctkm.ui.activity.UsersActivity;
import tm.alashow.ctkm.ui.fragment.CollectionFragment;
import tm.alashow.ctkm.ui.fragment.ProviderListFragment;

/** Jobs 5, 6, 12 and 16: the main screen by role, the provider list, settings, update notifications from the app's start; auto-login. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends TestSupport {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The role decides which fragment appears in R.id.container: admin settings, collection or
     * provider list.
     */
    private static Fragment content(Activity activity) {
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Reads mActivityTag of each drawer item in list order. An index here is the position that
     * performItemClick takes.
     */
    private static List<String> menuTags(Activity activity) {
        ListView list = activity.findViewById(R.id.navigation_drawer_list_view);
        List<String> tags = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            tags.add(((MenuActivity) list.getItemAtPosition(i)).mActivityTag);
        }
        return tags;
    }

    /**
     * Reads a string in the given language through a copied configuration, whatever locale the app
     * is using at the time.
     */
    private String textIn(String language, int id) {
        Configuration configuration = new Configuration(app.getResources().getConfiguration());
        configuration.setLocale(new Locale(language));
        return app.createConfigurationContext(configuration).getString(id);
    }

    /** The settings title, a settings entry and the drawer's settings item in that language, not in the other one. */
    private void assertLanguage(String language, SettingsActivity settings) {
        // Guards the check itself: if both languages had the same text here, the assertions below
        // could not tell them apart.
        assertNotEquals(textIn("tk", R.string.settings_language), textIn("ru", R.string.settings_language));
        assertEquals(textIn(language, R.string.settings_title), settings.getSupportActionBar().getTitle().toString());
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) content(settings);
        assertEquals(textIn(language, R.string.settings_language), fragment.findPreference("locale").getTitle().toString());
        ListView list = settings.findViewById(R.id.navigation_drawer_list_view);
        // The drawer item is found by its settings tag rather than by a fixed position, because
        // the drawer's items differ by role.
        assertEquals(textIn(language, R.string.settings_title),
                ((MenuActivity) list.getItemAtPosition(menuTags(settings).indexOf("settings"))).mTitle);
    }

    private String nextStartedClass(Activity activity) {
        return nextStarted(activity).getComponent().getClassName();
    }

    @Test
    public void mainScreenAndDrawerFollowTheRole() throws Exception {
        registerPoint();
        loginAdmin();
        MainActivity admin = start(MainActivity.class);
        assertTrue(content(admin) instanceof AdminSettingsFragment);
        // The admin's drawer has no settings item, because its main content already is the
        // settings fragment.
        assertEquals(List.of("main", "payments", "collection", "report", "logOut"), menuTags(admin));

        loginUser("collector", false, true);
        MainActivity collector = start(MainActivity.class);
        assertTrue(content(collector) instanceof CollectionFragment);
        assertEquals(List.of("main", "report", "settings", "logOut"), menuTags(collector));

        // The two flags passed to loginUser decide the role: (false, true) gives the collector
        // screen and (true, false) the seller screen.
        loginUser("seller", true, false);
        MainActivity seller = start(MainActivity.class);
        assertTrue(content(seller) instanceof ProviderListFragment);
        assertEquals(List.of("main", "payments", "report", "settings", "logOut"), menuTags(seller));

        // a drawer item opens its screen once the drawer has closed
        DrawerLayout drawer = seller.findViewById(R.id.drawer);
        // The drawer is opened without animation, so the item click below starts from an open
        // drawer.
        drawer.openDrawer(GravityCompat.START, false);
        idle();
        ListView list = seller.findViewById(R.id.navigation_drawer_list_view);
        // Position 2 of the seller's drawer is the report item.
        list.performItemClick(null, 2, 2);
        // Robolectric draws no frames: the closing drawer's per-frame scroll is run here
        Intent[] next = new Intent[1];
        // Each poll advances the closing drawer by one step. The one-element array carries the
        // started intent out of the lambda, which cannot assign a local variable.
        assertTrue(waitFor(() -> {
            drawer.computeScroll();
            return (next[0] = nextStarted(seller)) != null;
        }));
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals(ReportActivity.class.getName(), next[0].getComponent().getClassName());
    }

    @Test
    public void toolbarBalanceColoursAndRefreshes() throws Exception {
        registerPoint();
        loginUser("seller", true, false);
        Hoard.setBalance(10000);
        MainActivity main = start(MainActivity.class);
        TextView balance = main.findViewById(R.id.balanceToolbar);
        // The balance is in cents, so 10000 shows as 100.
        assertEquals(main.getString(R.string.manat_s, "100"), balance.getText().toString());
        assertEquals(ContextCompat.getColor(main, R.color.white), balance.getCurrentTextColor());

        // Colours seen: white at 10000, yellow at 9999 and red at 0. The colour changes once a
        // BALANCE_UPDATED event is posted on the default EventBus and the looper runs.
        Hoard.setBalance(9999);
        EventBus.getDefault().post(new PaymentEvent(PaymentEvent.Type.BALANCE_UPDATED));
        idle();
        assertEquals(ContextCompat.getColor(main, R.color.yellow), balance.getCurrentTextColor());
        Hoard.setBalance(0);
        EventBus.getDefault().post(new PaymentEvent(PaymentEvent.Type.BALANCE_UPDATED));
        idle();
        assertEquals(ContextCompat.getColor(main, R.color.red), balance.getCurrentTextColor());

        // Cleared so that the next started service is the one the balance click starts.
        shadowOf(app).clearStartedServices();
        click(main, R.id.balanceToolbar);
        assertEquals(SyncService.ACTION_CHECK_BALANCE, shadowOf(app).getNextStartedService().getAction());
    }

    @Test
    public void adminOnlyScreensRefuseOtherUsers() throws Exception {
        registerPoint();
        loginUser("seller", true, false);
        // A seller opening UsersActivity is turned away at once with the admin-only toast, while
        // the admin is let in.
        assertTrue(start(UsersActivity.class).isFinishing());
        assertEquals(app.getString(R.string.error_admin_only), latestToast());
        loginAdmin();
        assertFalse(start(UsersActivity.class).isFinishing());
    }

    @Test
    public void providerListShowsVisibleProvidersRefreshesAndOpensPayment() throws Exception {
        registerPoint();
        ProviderDao dao = new ProviderDao(app, true);
        // The format accepts digit-only accounts, and both providers share it.
        Provider.Format format = new Provider.Format("", "", "\\d+", null, null);
        dao.save(new Provider(0, 7, "Phone", 100, 100000, serverUrl() + "logos/1.png", format, false));
        // The final constructor argument true hides this provider, so the list shows one item.
        dao.save(new Provider(0, 8, "Hidden", 100, 100000, serverUrl() + "8.png", format, true));
        dao.close();
        loginUser("seller", true, false);
        MainActivity main = start(MainActivity.class);
        idle();
        RecyclerView recycler = main.findViewById(R.id.recyclerView);
        assertEquals(1, recycler.getAdapter().getItemCount());

        SwipeRefreshLayout refresh = main.findViewById(R.id.refresh);
        // SwipeRefreshLayout keeps its listener in a private field, which is read by reflection to
        // fire a refresh without a swipe gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        shadowOf(app).clearStartedServices();
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        assertEquals(SyncService.ACTION_REFRESH_PROVIDERS, shadowOf(app).getNextStartedService().getAction());

        // A fixed measure and layout make the RecyclerView create the item views that the logo and
        // click checks need.
        recycler.measure(480, 800);
        recycler.layout(0, 0, 480, 800);
        // the logo comes from the server stand-in through Picasso
        ImageView logo = recycler.getChildAt(0).findViewById(R.id.logo);
        assertTrue(waitFor(() -> logo.getDrawable() != null));
        recycler.getChildAt(0).performClick();
        Intent payment = nextStarted(main);
        assertEquals(NewPaymentActivity.class.getName(), payment.getComponent().getClassName());
        // The payment screen receives the clicked provider as a parcelable extra.
        assertEquals(7, ((Provider) payment.getParcelableExtra(Config.providerExtra)).getGlobalId());
    }

    @Test
    public void userSettingsChangePasswordSwitchesPointAndLanguage() throws Exception {
        registerPoint();
        loginUser("seller", true, false);
        SettingsActivity settings = start(SettingsActivity.class);
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) content(settings);
        assertTrue(fragment instanceof UserSettingsFragment);
        // The point title is filled in with the registered point's name.
        assertEquals(settings.getString(R.string.settings_point, "point1"), fragment.findPreference("point").getTitle().toString());

        fragment.findPreference("change_password").performClick();
        assertEquals(ChangePasswordActivity.class.getName(), nextStartedClass(settings));

        // Each click turns on a switch stored in Hoard, starting from false.
        fragment.findPreference("network_notify").performClick();
        fragment.findPreference("payment_accepted_time").performClick();
        assertTrue(Hoard.getBoolean("network_notify", false));
        assertTrue(Hoard.getBoolean("payment_accepted_time", false));

        // callChangeListener runs the preference's change handler with the new value, as a user's
        // choice would.
        fragment.findPreference("locale").callChangeListener("ru");
        idle();
        assertEquals("ru", Config.getLocaleLanguage());
        assertEquals("ru", LocaleChanger.getLocale().getLanguage());
        // a new screen shows the Russian texts, then the Turkmen ones after choosing tk there
        SettingsActivity russian = start(SettingsActivity.class);
        // A screen started after the change shows Russian texts.
        assertLanguage("ru", russian);
        // the title is forced once after the change, not on every later screen
        assertFalse(Remember.getBoolean("forceTitleChange", true));
        ((PreferenceFragmentCompat) content(russian)).findPreference("locale").callChangeListener("tk");
        idle();
        assertLanguage("tk", start(SettingsActivity.class));
    }

    @Test
    public void adminSettingsOpenUsersRegisterAndClearDatabases() throws Exception {
        registerPoint();
        loginAdmin();
        MainActivity main = start(MainActivity.class);
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) content(main);
        fragment.findPreference("users").performClick();
        assertEquals(UsersActivity.class.getName(), nextStartedClass(main));
        fragment.findPreference("register").performClick();
        Intent register = nextStarted(main);
        assertEquals(RegisterPointActivity.class.getName(), register.getComponent().getClassName());
        // The register screen is told that the admin password is already an md5 hash, and it gets
        // the value Hoard stores.
        assertEquals("md5", register.getStringExtra(Config.adminPasswordTypeExtra));
        assertEquals(Hoard.getAdminPassword(), register.getStringExtra(Config.adminPasswordExtra));

        MainDbHelper mainDb = new MainDbHelper(app);
        PaymentDbHelper paymentDb = new PaymentDbHelper(app);
        // One row goes into each database, so the checks below prove that both were emptied.
        mainDb.getWritableDatabase().execSQL("insert into providers(global_id, name) values (1, 'p')");
        paymentDb.getWritableDatabase().execSQL("insert into payments(provider_id, account, user_id) values (1, '61000000', 1)");
        fragment.findPreference("truncate_database").performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.settings_truncateDatabase_confirm), dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertEquals(0, DatabaseUtils.queryNumEntries(mainDb.getReadableDatabase(), "providers"));
        assertEquals(0, DatabaseUtils.queryNumEntries(paymentDb.getReadableDatabase(), "payments"));
        mainDb.close();
        paymentDb.close();
    }

    @Test
    public void appStartNotifiesTheUpdatesForItsVersionOnceUnlessPersistent() throws Exception {
        // App's own start asked the stand-in for the updates of version 15; the answer is handled on the main looper
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        ShadowNotificationManager notifications = shadowOf(manager);
        // Only waits for the two notifications, with ids 1 and 2, that the app's start produced.
        assertTrue(waitFor(() -> notifications.size() == 2));
        assertEquals("New version 1.3", shadowOf(notifications.getNotification(1)).getContentTitle().toString());
        assertEquals("Required update", shadowOf(notifications.getNotification(2)).getContentTitle().toString());
        // No third notification id is used.
        assertNull(notifications.getNotification(3));
        // the update's link opens through an intent that no other app can change
        assertTrue(shadowOf(notifications.getNotification(1).contentIntent).isImmutable());

        // Shown again after cancelling, the same updates post only id 2: id 1 is not shown a
        // second time, while id 2 reappears.
        manager.cancelAll();
        ArrayList<CheckUpdate.Update> updates = ApiService.getClient().checkUpdate(CheckUpdate.createDefault())
                .execute().body().getData().getUpdates();
        Notifications.showUpdateNotifications(app, updates);
        assertEquals(1, notifications.size());
        assertNull(notifications.getNotification(1));
        assertNotNull(notifications.getNotification(2));
    }

    @Test
    public void autoLoginNeedsTheCurrentPassword() {
        // Setting the admin password alone does not allow auto-login; a login must first save
        // matching credentials.
        Hoard.setAdminPassword(ADMIN_PASSWORD);
        assertFalse(Hoard.canAutoLogin(app));
        loginAdmin();
        assertTrue(Hoard.canAutoLogin(app));
        // Changing the admin password after login stops auto-login, because the saved credentials
        // no longer match.
        Hoard.setAdminPassword("changed");
        assertFalse(Hoard.canAutoLogin(app));

        User user = loginUser("seller", true, false);
        assertTrue(Hoard.canAutoLogin(app));
        // A current-user password that no longer matches the user's stored one stops auto-login.
        Hoard.setCurrentUserPassword("pass");
        assertFalse(Hoard.canAutoLogin(app));
        // Credentials are saved for pass, then the row's password changes to newpass, so they no
        // longer match.
        Hoard.saveCredentials(user.getId(), "pass");
        UserRepository users = new UserRepository(app, true);
        users.updatePassword(user.setPassword("newpass"));
        users.close();
        assertFalse(Hoard.canAutoLogin(app));
        // Credentials saved under an id other than the user's also fail.
        Hoard.saveCredentials(user.getId() + 1, "pass");
        assertFalse(Hoard.canAutoLogin(app));
    }
}
