/*
 * Lets the signed-in user change their password. save checks the old password against the user
 * that BaseActivity loaded, then rejects a blank new password, then rejects a retype that does not
 * match, and otherwise writes the user through UserRepository. The screen is open to non-admins
 * and shows the up arrow.
 */
package tm.alashow.ctkm.ui.activity;

import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import tm.alashow.ctkm.Config;

import app.db.UserRepository;

import tm.alashow.ctkm.saztoleg.R;

import app.util.AppUtils;

public class ChangePasswordActivity extends BaseActivity {
  @BindView(R.id.passwordOld) EditText passwordOldView;
  @BindView(R.id.password) EditText passwordView;
  @BindView(R.id.passwordRetype) EditText passwordRetypeView;

  @Override
  protected int getLayoutRes() {
    return R.layout.activity_change_password;
  }

  @Override
  protected Boolean isBackNavigation() {
    return true;
  }

  @Override
  protected boolean requiresAdmin() {
    return false;
  }

  @Override
  public String getMenuTag() {
    return Config.changePasswordKey;
  }

  @Override
  protected int getTitleRes() {
    return R.string.changePassword_title;
  }

  @OnClick
  public void save() {
    String oldPassword = AppUtils.getTextOrEmpty(passwordOldView);
    String password = AppUtils.getTextOrEmpty(passwordView);

    // The checks run in order and only the first failure is reported; for example a wrong old
    // password with mismatched new fields shows only the old-password error.
    if (!user.checkPassword(oldPassword)) {
      AppUtils.shakeView(passwordOldView);
      AppUtils.makeErrorSnackbar(passwordOldView, R.string.changePassword_error_old_incorrect);
    } else if (AppUtils.isBlank(password)) {
      AppUtils.shakeViews(passwordView, passwordRetypeView);
      AppUtils.makeErrorSnackbar(passwordView, R.string.changePassword_new_empty);
    } else if (!AppUtils.areEditTextsEqual(passwordView, passwordRetypeView)) {
      AppUtils.shakeView(passwordRetypeView);
      AppUtils.makeErrorSnackbar(passwordRetypeView, R.string.changePassword_error_new_match);
    } else {
      // The plain new password is set on user before updateUser writes it.
      user.setPassword(password);
      UserRepository repository = new UserRepository(this, true);
      // updateUser returns the repository, so it is closed in the same chain.
      repository.updateUser(user).close();
      // After the write, the in-memory user holds the MD5 of the new password instead of the plain
      // text.
      user.setPassword(AppUtils.md5(password));
      AppUtils.clearTexts(passwordOldView, passwordView, passwordRetypeView);
      AppUtils.makeSuccessSnackbar(passwordView, R.string.changePassword_success);
    }
  }
}
