/*
 * Home screen whose content fragment depends on the user's role: admin gets AdminSettingsFragment,
 * seller gets ProviderListFragment, a user who can collect gets CollectionFragment, and any other
 * user gets nothing. Its own private initialize runs after BaseActivity.onCreate has loaded the
 * user. On each resume it asks for notification permission until that permission is granted.
 */
package tm.alashow.ctkm.ui.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.franmontiel.localechanger.utils.ActivityRecreationHelper;

import tm.alashow.ctkm.Config;

import app.settings.AdminSettingsFragment;

import tm.alashow.ctkm.data.Notifications;
import tm.alashow.ctkm.saztoleg.R;
import tm.alashow.ctkm.ui.fragment.CollectionFragment;
import tm.alashow.ctkm.ui.fragment.ProviderListFragment;

import app.util.AppUtils;

public class MainActivity extends BaseActivity {
  @Override
  protected int getLayoutRes() {
    return R.layout.activity_fragment;
  }

  @Override
  protected Boolean isBackNavigation() {
    return false;
  }

  @Override
  protected boolean requiresAdmin() {
    return false;
  }

  @Override
  public String getMenuTag() {
    return Config.mainKey;
  }

  /**
   * Recreates the activity for a locale change, fills the content fragment again and resets the
   * toolbar title. It calls this class's initialize, not BaseActivity's.
   */
  public void recreateWithLocale() {
    ActivityRecreationHelper.recreate(this, true);
    initialize();
    mToolbar.setTitle(getTitleRes());
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // When BaseActivity.onCreate skipped its own setup, user is null and no fragment is added.
    initialize();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // A denial is reported with a toast by BaseActivity.onRequestPermissionsResult when the
    // request uses Notifications.REQUEST_CODE_POST_NOTIFICATIONS.
    if (!Notifications.hasNotificationPermission(this)) {
      Notifications.requestNotificationPermission(this);
    }
  }

  private void initialize() {
    if (user != null) {
      Fragment contentFragment = null;
      // Roles are checked in order, so an admin who is also a seller gets the admin settings.
      if (user.isAdmin()) {
        contentFragment = new AdminSettingsFragment();
      } else if (user.isSeller()) {
        contentFragment = new ProviderListFragment();
      } else if (user.isCanCollect()) {
        contentFragment = new CollectionFragment();
      } else {
        return;
      }

      AppUtils.replaceFragment(this, contentFragment);
    }
  }
}
