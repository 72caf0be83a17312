/*
 * Login screen. A spinner is filled from UserRepository.getUsers(true), and login treats spinner
 * position 0 as the admin entry, checked with Hoard.isAdminPassword, and any other position by the
 * selected User's checkPassword. A successful login is logged through UserLogDao and saved to
 * Hoard by position. Regular users then start a sync and open the main screen, while the admin
 * launches MainActivity directly.
 */
package tm.alashow.ctkm.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.OnClick;

import java.util.ArrayList;

import app.db.UserLogDao;
import app.db.UserRepository;

import tm.alashow.ctkm.data.Hoard;
import tm.alashow.ctkm.model.User;
import tm.alashow.ctkm.saztoleg.R;
import tm.alashow.ctkm.service.SyncService;

import tm.alashow.ctkm.util.IntentManager;
import app.util.AppUtils;

public class LoginActivity extends ToolbarActivity {
  @BindView(R.id.usernames) Spinner usernameSpinnerView;
  @BindView(R.id.password) EditText passwordView;
  /**
   * Index-aligned with the spinner, so position n is usernames.get(n). Position 0 is handled as
   * admin whatever entry sits there.
   */
  private ArrayList<User> usernames = new ArrayList<>();

  @Override
  protected int getLayoutRes() {
    return R.layout.activity_login;
  }

  @Override
  protected Boolean isBackNavigation() {
    return false;
  }

  @Override
  protected int getTitleRes() {
    return R.string.login_title;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    UserRepository userRepository = new UserRepository(this, true);
    // Replaces the empty initial list before the adapter is built, so the adapter shows exactly
    // this list.
    usernames = userRepository.getUsers(true);
    userRepository.close();

    // Application of the Array to the Spinner
    ArrayAdapter<User> spinnerArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, usernames);
    spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); // The drop down view
    usernameSpinnerView.setAdapter(spinnerArrayAdapter);
  }

  @OnClick
  public void login() {
    UserLogDao userLogDao;
    String password = passwordView.getText().toString();
    int position = usernameSpinnerView.getSelectedItemPosition();
    boolean validLogin = false;

    // Example: position 0 with the right admin password logs "admin"; position 3 with that user's
    // password logs that user's username.
    if (position == 0) {
      validLogin = Hoard.isAdminPassword(password, true);
      if (validLogin) {
        userLogDao = new UserLogDao(this, true);
        userLogDao.logInfo("admin");
      }
    } else if (usernames.get(position).checkPassword(password)) {
      validLogin = true;
      userLogDao = new UserLogDao(this, true);
      userLogDao.logInfo(usernames.get(position).getUsername());
    }
    if (validLogin) {
      // The spinner position is saved, not a user id, so it relies on the same list order when
      // credentials are read back.
      Hoard.saveCredentials(position, password);

      Intent intent;
      // Regular users start a sync and then open the main screen
      if (position != 0) {
        IntentManager.from(this).startSyncService(SyncService.ACTION_SYNC);
        IntentManager.from(this).openMain();
        return;
      }

      intent = new Intent(this, MainActivity.class);
      // Admin path: opens MainActivity without starting a sync here.
      IntentManager.from(this).launch(intent);
    } else {
      // Shown both for a wrong password and for a wrong admin password at position 0.
      AppUtils.showToastResource(this, R.string.login_invalid);
    }
  }
}
