/*
 * Robolectric tests of the admin's user screens and of changing one's own password. Each test
 * first registers a point, then logs in as the admin or as a user that loginUser creates. Users
 * are set up and checked directly through UserRepository on the application context, while the
 * screens are driven by filling EditTexts and clicking. Rejections are read from the snackbar text
 * in the view tree, successes from the latest toast, and isFinishing shows whether a screen
 * closed.
 */
package tm.alashow.ctkm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.db.UserRepository;
import tm.alashow.ctkm.data.Hoard;
import tm.alashow.ctkm.model.User;
import tm.alashow.ctkm.saztoleg.R;
import tm.alashow.ctkm.ui.activity.ChangePasswordActivity;
import tm.alashow.ctkm.ui.activity.NewUserActivity;
import tm.alashow.ctkm.ui.activity.UserEditActivity;
import tm.alashow.ctkm.ui.activity.UsersActivity;

/** Jobs 13 and 14: the admin's users screens and changing one's own password. */
@RunWith(RobolectricTestRunner.class)
public class UsersTest extends TestSupport {
    /**
     * The application context, used both to open repositories and to look up the expected strings.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Pairs ids[i] with texts[i]. texts needs at least ids.length entries, and each id must be an
     * EditText, or the cast fails.
     */
    private static void fill(Activity activity, int[] ids, String... texts) {
        for (int i = 0; i < ids.length; i++) {
            ((EditText) activity.findViewById(ids[i])).setText(texts[i]);
        }
    }

    /** The text of the newest snackbar on the screen. */
    private static String snackbar(Activity activity) {
        // Searches from the decor view, so a snackbar attached anywhere in the window is found.
        return lastSnackbar(activity.getWindow().getDecorView(), null);
    }

    /**
     * Returns the text of the last snackbar_text view met in depth-first child order, or null if
     * there is none. found is threaded through the loop, so a later match replaces an earlier one.
     * A matching view's own children are not searched.
     */
    private static String lastSnackbar(View view, String found) {
        if (view.getId() == R.id.snackbar_text) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found = lastSnackbar(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    /**
     * Opens and closes its own repository on each call, so it can sit inside an assertion without
     * leaving a handle open.
     */
    private boolean hasPassword(long id, String password) {
        UserRepository users = new UserRepository(app, true);
        boolean matches = users.checkPassword(id, password, true);
        users.close();
        return matches;
    }

    @Test
    public void usersListIsForTheAdminAndOpensEditAndNewUser() throws Exception {
        registerPoint();
        User ann = loginUser("ann", true, false);
        // ann, logged in by loginUser, is not the admin: the screen finishes during setup and
        // toasts the admin-only error.
        assertTrue(start(UsersActivity.class).isFinishing());
        assertEquals(app.getString(R.string.error_admin_only), latestToast());

        loginAdmin();
        UsersActivity activity = start(UsersActivity.class);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // ann is the only row, so the empty view is GONE.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(android.R.id.empty).getVisibility());
        View row = list.getChildAt(0);
        assertEquals("ann", ((TextView) row.findViewById(R.id.username)).getText().toString());
        // The row click starts UserEditActivity with ann's id. The default of -1 makes a missing
        // extra fail the check.
        row.performClick();
        Intent edit = nextStarted(activity);
        assertEquals(UserEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(ann.getId(), edit.getLongExtra(Config.userIdExtra, -1));

        shadowOf(activity).clickMenuItem(R.id.new_user);
        assertEquals(NewUserActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void newUserNeedsAFreeNameAndMatchingPasswords() throws Exception {
        registerPoint();
        loginAdmin();
        // The repository is closed once setup is done and reopened with open() for the final
        // checks.
        UserRepository users = new UserRepository(app, true);
        users.createUser("ann", "a");
        users.close();
        int[] fields = {R.id.username, R.id.password, R.id.passwordRetype};
        NewUserActivity activity = start(NewUserActivity.class);

        // There are three attempts in order: a taken name, then passwords that differ, then valid
        // input. The first two leave the screen open with a snackbar.
        fill(activity, fields, "ann", "p1", "p1");
        click(activity, R.id.create);
        assertEquals(app.getString(R.string.newUser_username_alreadyExists, "ann"), snackbar(activity));
        fill(activity, fields, "bob", "p1", "p2");
        click(activity, R.id.create);
        assertEquals(app.getString(R.string.newUser_password_notEqual), snackbar(activity));
        assertFalse(activity.isFinishing());

        fill(activity, fields, "bob", "p1", "p1");
        click(activity, R.id.create);
        assertEquals(app.getString(R.string.newUser_success), latestToast());
        assertTrue(activity.isFinishing());
        users.open();
        // Index 1 relies on the list putting ann, created first, ahead of bob.
        User bob = users.getUsers(false).get(1);
        users.close();
        assertEquals("bob", bob.getUsername());
        assertTrue(hasPassword(bob.getId(), "p1"));
    }

    @Test
    public void userEditSavesNameAndFlagsAndOnlyATypedPassword() throws Exception {
        registerPoint();
        loginAdmin();
        UserRepository users = new UserRepository(app, true);
        // A user fresh from createUser shows as a seller but not a collector, as the checks below
        // confirm.
        User ann = users.createUser("ann", "old");
        users.createUser("bob", "b");
        users.close();
        int[] fields = {R.id.username, R.id.password, R.id.passwordRetype};
        Intent intent = new Intent(app, UserEditActivity.class).putExtra(Config.userIdExtra, ann.getId());
        UserEditActivity activity = start(UserEditActivity.class, intent);
        assertEquals("ann", text(activity, R.id.username));
        CheckBox seller = activity.findViewById(R.id.permissions_seller);
        CheckBox collector = activity.findViewById(R.id.permissions_collector);
        assertTrue(seller.isChecked());
        assertFalse(collector.isChecked());

        // Taking another user's name is refused even with empty password fields.
        fill(activity, fields, "bob", "", "");
        click(activity, R.id.save);
        assertEquals(app.getString(R.string.newUser_username_alreadyExists, "bob"), snackbar(activity));
        fill(activity, fields, "anna", "new", "other");
        click(activity, R.id.save);
        assertEquals(app.getString(R.string.editUser_password_error), snackbar(activity));
        assertFalse(activity.isFinishing());

        // With both password fields empty, the save stores the name and flags and keeps "old" as
        // the password.
        fill(activity, fields, "anna", "", "");
        seller.setChecked(false);
        collector.setChecked(true);
        click(activity, R.id.save);
        assertEquals(app.getString(R.string.editUser_success), latestToast());
        assertTrue(activity.isFinishing());
        users.open();
        User saved = users.getById(ann.getId());
        users.close();
        assertEquals("anna", saved.getUsername());
        assertFalse(saved.isSeller());
        assertTrue(saved.isCanCollect());
        assertTrue(hasPassword(ann.getId(), "old"));

        // A new activity is built from the same intent, since the previous one has finished.
        // Matching new passwords replace the stored one.
        activity = start(UserEditActivity.class, intent);
        fill(activity, fields, "anna", "new", "new");
        click(activity, R.id.save);
        assertTrue(hasPassword(ann.getId(), "new"));

        // An id with no user (99) makes the screen finish during setup.
        assertTrue(start(UserEditActivity.class, new Intent(app, UserEditActivity.class)
                .putExtra(Config.userIdExtra, 99L)).isFinishing());
    }

    @Test
    public void changePasswordChecksTheOldOneAndTheRetypedNewOne() throws Exception {
        registerPoint();
        User ann = loginUser("ann", true, false);
        int[] fields = {R.id.passwordOld, R.id.password, R.id.passwordRetype};
        // loginUser left ann logged in with the password "pass".
        ChangePasswordActivity activity = start(ChangePasswordActivity.class);

        // There are three rejections in order: a wrong old password, a new password of a single
        // space (treated as empty), and retyped passwords that differ. Through all three the
        // stored password stays "pass".
        fill(activity, fields, "wrong", "n1", "n1");
        click(activity, R.id.save);
        assertEquals(app.getString(R.string.changePassword_error_old_incorrect), snackbar(activity));
        fill(activity, fields, "pass", " ", " ");
        click(activity, R.id.save);
        assertEquals(app.getString(R.string.changePassword_new_empty), snackbar(activity));
        fill(activity, fields, "pass", "n1", "n2");
        click(activity, R.id.save);
        assertEquals(app.getString(R.string.changePassword_error_new_match), snackbar(activity));
        assertTrue(hasPassword(ann.getId(), "pass"));

        fill(activity, fields, "pass", "n1", "n1");
        click(activity, R.id.save);
        // Here success shows as a snackbar rather than a toast, the screen stays open and the
        // old-password field is cleared.
        assertEquals(app.getString(R.string.changePassword_success), snackbar(activity));
        assertTrue(hasPassword(ann.getId(), "n1"));
        assertEquals("", text(activity, R.id.passwordOld));

        // the admin has no users row: its password is kept by Hoard
        loginAdmin();
        // The same screen, opened for the admin, updates Hoard's admin password.
        activity = start(ChangePasswordActivity.class);
        fill(activity, fields, ADMIN_PASSWORD, "a2", "a2");
        click(activity, R.id.save);
        assertTrue(Hoard.isAdminPassword("a2", true));
    }
}
