/*
 * Lets an admin create a user from a username and a password typed twice. On create, checks run in
 * order: username not blank, username free in the repository, password not blank, then both
 * password fields equal. The first failure shows a snackbar and stops. On success it creates the
 * user, shows a toast and closes the screen.
 */
package tm.alashow.ctkm.ui.activity;

import android.os.Bundle;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import tm.alashow.ctkm.Config;

import app.db.UserRepository;

import tm.alashow.ctkm.saztoleg.R;

import app.util.AppUtils;

public class NewUserActivity extends BaseActivity {

    @BindView(R.id.username)
    EditText usernameView;

    @BindView(R.id.password)
    EditText passwordView;

    @BindView(R.id.passwordRetype)
    EditText passwordRetypeView;

    /**
     * Built in onCreate and opened only around each lookup or insert.
     */
    private UserRepository userRepository;

    @Override
    protected boolean requiresAdmin() {
        // Only admins may open this screen.
        return true;
    }

    /**
     * The binding class routes the create button's click here.
     */
    @OnClick
    public void create() {
        String username = AppUtils.getTextOrEmpty(usernameView);
        String password = AppUtils.getTextOrEmpty(passwordView);
        if (AppUtils.isBlank(username)) {
            AppUtils.makeErrorSnackbar(usernameView, R.string.newUser_username_empty);
            return;
        }

        // The repository is opened here and again at creation, and closed after the lookup.
        userRepository.open();
        if (!userRepository.isUsernameAvailable(username)) {
            AppUtils.makeErrorSnackbarText(usernameView, getString(R.string.newUser_username_alreadyExists, username));
            // Closed on this early return too, so the repository is never left open.
            userRepository.close();
            return;
        }
        userRepository.close();

        // The password checks run only after the username is known to be free.
        if (AppUtils.isBlank(password)) {
            AppUtils.makeErrorSnackbar(usernameView, R.string.newUser_password_empty);
            return;
        }
        // Compares the two password fields' contents directly, not the trimmed local string.
        if (!AppUtils.areEditTextsEqual(passwordView, passwordRetypeView)) {
            AppUtils.makeErrorSnackbar(usernameView, R.string.newUser_password_notEqual);
            return;
        }
        // open returns the repository, so the insert chains on it and is closed right after.
        userRepository.open().createUser(username, password);
        userRepository.close();
        AppUtils.showToastResource(this, R.string.newUser_success);
        finish();
    }

    @Override
    public String getMenuTag() {
        return Config.newUserKey;
    }

    @Override
    protected int getTitleRes() {
        return R.string.newUser_title;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_new_user;
    }

    @Override
    protected Boolean isBackNavigation() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so create always finds a repository.
        userRepository = new UserRepository(this, false);
    }
}
