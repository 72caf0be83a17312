/*
 * Edits one stored user, chosen by an id passed in the intent. onCreate reads the user once
 * through UserRepository and fills the username field and the permission checkboxes. save then
 * checks the form, writes the changed fields back and closes the screen. The repository is kept in
 * a field and is opened and closed around each use, so every database step in save must open it
 * first. A missing id or an unknown user closes the screen before any view is filled.
 */
package tm.alashow.ctkm.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import app.db.UserRepository;

import app.util.AppUtils;

import tm.alashow.ctkm.Config;

import tm.alashow.ctkm.model.User;
import tm.alashow.ctkm.saztoleg.R;

public class UserEditActivity extends BaseActivity {

    @BindView(R.id.username)
    EditText usernameView;
    @BindView(R.id.password)
    EditText passwordView;
    @BindView(R.id.passwordRetype)
    EditText passwordRetypeView;
    @BindView(R.id.save)
    View saveView;
    @BindView(R.id.permissions_seller)
    CheckBox isSellerView;
    @BindView(R.id.permissions_canPayCoins)
    CheckBox canPayWithCoinsView;
    @BindView(R.id.permissions_collector)
    CheckBox canCollectView;

    private User currentUser;
    private UserRepository userRepository;

    @Override
    protected boolean requiresAdmin() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // get user id and show user data, if user not exists then simply close activity.
        initialize();
    }

    private void initialize() {
        // -1 is the fallback when the extra is absent, and any negative id is treated as no user.
        long userId = getIntent().getLongExtra(Config.userIdExtra, -1);
        if (userId < 0) {
            finish();
        } else {
            // The repository is closed right after the lookup and reopened in save, which relies
            // on this field being set here.
            userRepository = new UserRepository(this, true);
            currentUser = userRepository.getById(userId);
            userRepository.close();
            if (currentUser == null) {
                finish();
            } else {
                bindUserViews();
            }
        }
    }

    private void bindUserViews() {
        usernameView.setText(currentUser.getUsername());
        isSellerView.setChecked(currentUser.isSeller());
        canPayWithCoinsView.setChecked(currentUser.isCanPayWithCoins());
        canCollectView.setChecked(currentUser.isCanCollect());
    }

    /**
     * The annotation has no id; UserEditActivity_ViewBinding wires this method to the view with
     * R.id.save.
     */
    @OnClick
    public void save() {
        String username = AppUtils.getTextOrEmpty(usernameView);
        String password = AppUtils.getTextOrEmpty(passwordView);

        // check if username and password are valid or not
        if (AppUtils.isBlank(username)) {
            AppUtils.makeErrorSnackbar(usernameView, R.string.editUser_username_empty);
            return;
        }
        userRepository.open();
        // Availability is queried only when the username has changed, so saving under the user's
        // own name is not rejected as taken; the repository is closed on both paths.
        if (!currentUser.getUsername().equals(username) && !userRepository.isUsernameAvailable(username)) {
            AppUtils.makeErrorSnackbarText(usernameView, getString(R.string.newUser_username_alreadyExists, username));
            userRepository.close();
            return;
        }
        userRepository.close();
        // A blank password skips the retype check here and skips updatePassword below; a non-blank
        // one must match the retype field.
        if (!AppUtils.isBlank(password) && !AppUtils.areEditTextsEqual(passwordView, passwordRetypeView)) {
            AppUtils.makeErrorSnackbar(usernameView, R.string.editUser_password_error);
            return;
        }

        // update user fields
        currentUser.setUsername(username)
                .setPassword(password)
                .setSeller(isSellerView.isChecked())
                .setCanPayWithCoins(canPayWithCoinsView.isChecked())
                .setCanCollect(canCollectView.isChecked());
        // open() returns the repository, so save is chained onto it; it stays open for
        // updatePassword and is closed once afterwards.
        userRepository.open().save(currentUser);
        if (AppUtils.isNotBlank(password)) {
            userRepository.updatePassword(currentUser);
        }
        userRepository.close();

        AppUtils.showToastResource(this, R.string.editUser_success);
        finish();
    }

    @Override
    public String getMenuTag() {
        return Config.userEditKey;
    }

    @Override
    protected int getTitleRes() {
        return R.string.editUser_title;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_user_edit;
    }

    @Override
    protected Boolean isBackNavigation() {
        return true;
    }
}
