/*
 * Walks the app's start-up paths under Robolectric: which screen MainActivity opens on a fresh
 * install or without a login, how the first-run password is saved and handed to the register
 * screen, how registering against the test server succeeds or fails, and how login and logout
 * change the current user. Each test sets up only the state it needs through TestSupport helpers
 * and Hoard. It then follows the next started activity or service, or the latest dialog or toast.
 */
package tm.alashow.ctkm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.db.MainDbHelper;
import tm.alashow.ctkm.data.Hoard;
import tm.alashow.ctkm.saztoleg.R;
import tm.alashow.ctkm.service.SyncService;
import tm.alashow.ctkm.ui.activity.FirstRunActivity;
import tm.alashow.ctkm.ui.activity.LoginActivity;
import tm.alashow.ctkm.ui.activity.MainActivity;
import tm.alashow.ctkm.ui.activity.RegisterPointActivity;

/** Jobs 1 to 4 and 15: start, first run, registering the point, logging in and out. */
@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest extends TestSupport {

    @Test
    public void freshInstallOpensFirstRun() {
        // With nothing set up, MainActivity sends the user on to the first-run screen.
        MainActivity main = start(MainActivity.class);
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        assertEquals(FirstRunActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void missingLoginOpensLogin() throws Exception {
        registerPoint();
        MainActivity main = start(MainActivity.class);
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        // A registered point with no login leaves the current user id at -1.
        assertEquals(-1, Hoard.getCurrentUserId());
    }

    @Test
    public void firstRunSavesOnlyMatchingPasswords() {
        FirstRunActivity firstRun = start(FirstRunActivity.class);
        EditText password = firstRun.findViewById(R.id.password);
        EditText retype = firstRun.findViewById(R.id.passwordRetype);
        password.setText("secret");
        // The two passwords differ only in case, and the test expects that to keep Save disabled.
        retype.setText("secreT");
        assertFalse(firstRun.findViewById(R.id.save).isEnabled());
        retype.setText("secret");
        assertTrue(firstRun.findViewById(R.id.save).isEnabled());
        click(firstRun, R.id.save);

        Intent register = nextStarted(firstRun);
        assertEquals(RegisterPointActivity.class.getName(), register.getComponent().getClassName());
        // The typed password must now pass Hoard's admin-password check.
        assertTrue(Hoard.isAdminPassword("secret", true));
        // the register screen opens with the stored hash, not the plain password
        assertEquals("md5", register.getStringExtra(Config.adminPasswordTypeExtra));
        assertEquals(Hoard.getAdminPassword(), register.getStringExtra(Config.adminPasswordExtra));
        RegisterPointActivity activity = start(RegisterPointActivity.class, register);
        // The register screen accepts the hash it was handed and stays open.
        assertFalse(activity.isFinishing());
    }

    /**
     * Passes the admin password in plain form, matching what Hoard stores, so the register screen
     * accepts it.
     */
    private RegisterPointActivity openRegister() {
        Hoard.setAdminPassword(ADMIN_PASSWORD);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterPointActivity.class)
                .putExtra(Config.adminPasswordTypeExtra, "plain").putExtra(Config.adminPasswordExtra, ADMIN_PASSWORD);
        return start(RegisterPointActivity.class, intent);
    }

    private void fill(RegisterPointActivity activity, String url, String username, String password) {
        ((EditText) activity.findViewById(R.id.server)).setText(url);
        ((EditText) activity.findViewById(R.id.username)).setText(username);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        // Calls the register handler directly after filling the server address and point
        // credentials.
        activity.onRegisterClick();
    }

    @Test
    public void registerClearsDatabasesStoresLoginAndOpensMain() throws Exception {
        MainDbHelper db = new MainDbHelper(RuntimeEnvironment.getApplication());
        // A leftover provider row that successful registration is expected to remove.
        db.getWritableDatabase().execSQL("insert into providers(global_id, name) values (99, 'old')");
        RegisterPointActivity activity = openRegister();
        fill(activity, serverUrl(), "point1", "secret1");

        assertTrue(waitFor(Hoard::isAppInitialized));
        assertNotNull(Hoard.getAuthToken());
        assertEquals("point1", Hoard.getTerminalUsername());
        Cursor providers = new MainDbHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("select * from providers", null);
        // The table is empty afterwards, so registration cleared the old data.
        assertEquals(0, providers.getCount());
        providers.close();

        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.register_success), dialog.getContentView().getText().toString());
        dialog.dismiss();
        idle();
        // Dismissing the success dialog opens MainActivity.
        assertEquals(MainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void registerShowsServerErrorsAndNetworkErrors() throws Exception {
        RegisterPointActivity activity = openRegister();
        fill(activity, "not a url", "point1", "secret1");
        // An invalid server address shows no dialog at all.
        assertNull(ShadowDialog.getLatestDialog());

        fill(activity, serverUrl(), "point1", "wrong");
        // The wrong point password gets the invalid-credentials dialog, and the app stays
        // uninitialized.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView() != null
                && activity.getString(R.string.register_error_invalid).equals(
                        ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString())));
        assertFalse(Hoard.isAppInitialized());

        // With the test server stopped, the same request must end in the network-error dialog.
        server.stop();
        fill(activity, serverUrl(), "point1", "secret1");
        assertTrue(waitFor(() -> activity.getString(R.string.error_network).equals(
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString())));
    }

    @Test
    public void registerRefusesWrongAdminPassword() {
        Hoard.setAdminPassword(ADMIN_PASSWORD);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterPointActivity.class)
                .putExtra(Config.adminPasswordTypeExtra, "plain").putExtra(Config.adminPasswordExtra, "guess");
        // A wrong admin password makes the register screen finish at once and show a toast.
        assertTrue(start(RegisterPointActivity.class, intent).isFinishing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_admin_wrongPassword), latestToast());
    }

    @Test
    public void loginListsAdminFirstChecksPasswordAndLogs() throws Exception {
        registerPoint();
        loginUser("seller", true, false);
        Hoard.logout(RuntimeEnvironment.getApplication());
        LoginActivity login = start(LoginActivity.class);
        Spinner users = login.findViewById(R.id.usernames);
        // Two users are listed after one seller login, and the first is the admin.
        assertEquals(2, users.getCount());
        assertTrue(((tm.alashow.ctkm.model.User) users.getItemAtPosition(0)).isAdmin());

        ((EditText) login.findViewById(R.id.password)).setText("wrong");
        // The admin is selected with a wrong password, so login is refused with a toast and no
        // current user.
        login.login();
        assertEquals(login.getString(R.string.login_invalid), latestToast());
        assertEquals(-1, Hoard.getCurrentUserId());

        users.setSelection(1);
        ((EditText) login.findViewById(R.id.password)).setText("pass");
        // Selecting the seller with "pass" logs in as user 1, allows auto-login, starts a sync,
        // opens MainActivity, and writes a user-log entry beginning with the seller's name.
        login.login();
        assertEquals(1, Hoard.getCurrentUserId());
        assertTrue(Hoard.canAutoLogin(login));
        Intent sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SyncService.ACTION_SYNC, sync.getAction());
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        Cursor log = new MainDbHelper(login).getReadableDatabase().rawQuery("select comment from user_log", null);
        assertTrue(log.moveToFirst());
        assertTrue(log.getString(0).startsWith("seller"));
        log.close();
    }

    @Test
    public void logoutForgetsTheUserAndOpensLogin() throws Exception {
        registerPoint();
        loginAdmin();
        AppCompatActivity main = start(MainActivity.class);
        // Logging out resets the user id to -1, stops auto-login, opens LoginActivity, and
        // finishes the screen it was called from.
        Hoard.logout(main);
        assertEquals(-1, Hoard.getCurrentUserId());
        assertFalse(Hoard.canAutoLogin(main));
        Intent next = nextStarted(main);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
