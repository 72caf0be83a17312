/*
 * Base activity for signed-in screens: onCreate first checks that the app is set up and that saved
 * credentials allow auto login, and otherwise opens first run or logs out. On success, initialize
 * loads the current user, paints the toolbar balance, builds the navigation drawer from the user's
 * roles, starts a sync service action and schedules a repeating sync. Subclasses supply
 * requiresAdmin and getMenuTag; the menu tag decides which drawer entries navigate and which sync
 * action starts. Balance changes arrive as PaymentEvent posts on the default EventBus, which the
 * activity is registered with only between onResume and onPause.
 */
package tm.alashow.ctkm.ui.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import tm.alashow.ctkm.Config;

import app.db.UserRepository;

import org.greenrobot.eventbus.ThreadMode;

import adapter.MenuAdapter;

import tm.alashow.ctkm.data.Hoard;
import tm.alashow.ctkm.data.Notifications;
import tm.alashow.ctkm.model.MenuActivity;
import tm.alashow.ctkm.model.PaymentEvent;
import tm.alashow.ctkm.model.User;
import tm.alashow.ctkm.saztoleg.R;
import tm.alashow.ctkm.service.SyncService;

import tm.alashow.ctkm.ui.widget.SmoothActionBarDrawerToggle;

import app.util.AppUtils;
import tm.alashow.ctkm.util.IntentManager;

public abstract class BaseActivity extends ToolbarActivity {
  @BindView(R.id.drawer) DrawerLayout mDrawerLayout;
  @BindView(R.id.navigation_drawer_list_view) ListView mDrawerList;
  @BindView(R.id.toolbar) Toolbar mToolbar;
  @BindView(R.id.balanceToolbar) TextView balanceView;
  @BindView(R.id.balanceProgress) View balanceProgress;

  /**
   * Request code for the PendingIntent in scheduleSync. With the same code, service and action the
   * PendingIntent matches the earlier one, so AlarmManager replaces the earlier alarm instead of
   * adding a second.
   */
  public static int syncRequestCode = 111;
  /**
   * Filled by initialize from UserRepository; it stays null when initialize never ran or the
   * repository returns no user, and setupDrawer logs out in the null case.
   */
  protected User user;

  private SmoothActionBarDrawerToggle drawerToggle;
  protected EventBus eventBus = EventBus.getDefault();

  /**
   * When this returns true and Hoard does not report a guest session, onCreate shows the
   * admin-only error and finishes the activity before initialize.
   */
  abstract protected boolean requiresAdmin();

  /**
   * Compared with the drawer tags so that picking the current screen's own entry does nothing, and
   * with Config.mainKey and Config.balanceKey to choose the sync actions in initialize.
   */
  public abstract String getMenuTag();

  @Override
  public void onBackPressed() {
    // An open drawer is closed first, and the screen is left only on a second back press.
    if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
      mDrawerLayout.closeDrawers();
      return;
    }
    super.onBackPressed();
  }

  /**
   * Asks SyncService for a balance check. After 7000 ms it shows the balance text again, so the
   * progress view does not stay up if no BALANCE_REFRESH_FINISHED event arrives.
   */
  @OnClick
  public void onBalanceClick() {
    IntentManager.from(this).startSyncService(SyncService.ACTION_CHECK_BALANCE);
    balanceView.postDelayed(() -> resetBalanceProgress(), 7000L);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // drawerToggle is set only by setupDrawer, which runs only inside initialize, so it is null on
    // screens that were sent to first run or logout.
    if (drawerToggle != null) {
      drawerToggle.onConfigurationChanged(newConfig);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Three outcomes: not initialized opens FirstRunActivity, no auto login logs out, and
    // otherwise the admin check runs and then initialize.
    if (Hoard.isAppInitialized()) {
      if (Hoard.canAutoLogin(this)) {
        if (requiresAdmin() && !Hoard.isGuest()) {
          AppUtils.showToastResource(this, R.string.error_admin_only);
          finish();
          return;
        }
      } else {
        // Returns without initialize, so user and drawerToggle stay null for the rest of this
        // instance.
        Hoard.logout(this);
        return;
      }
      initialize();
    } else {
      // This activity is not finished here; only the first run screen is launched on top.
      Intent intent = new Intent(this, FirstRunActivity.class);
      IntentManager.from(this).launch(intent);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.main, menu);
    return true;
  }

  @Override
  protected void onDestroy() {
    eventBus.unregister(this);
    super.onDestroy();
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Pairs with the register in onResume, so events only update the screen while it is in the
    // foreground.
    eventBus.unregister(this);
  }

  /**
   * Runs on the main thread because it touches views. BALANCE_UPDATED repaints and shakes the
   * balance; the start and finish events swap the progress view and the balance text.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onPaymentEvent(PaymentEvent event) {
    switch (event.getType()) {
      case BALANCE_UPDATED:
        updateBalance();
        AppUtils.shakeView(balanceView);
        break;
      case BALANCE_REFRESH_STARTED:
        AppUtils.showViewHideOther(balanceProgress, balanceView);
        break;
      case BALANCE_REFRESH_FINISHED:
        AppUtils.showViewHideOther(balanceView, balanceProgress);
        break;
    }
  }

  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);

    if (drawerToggle != null) {
      drawerToggle.syncState();
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (requestCode == Notifications.REQUEST_CODE_POST_NOTIFICATIONS) {
      // An empty grantResults, as when the request is dismissed, counts as denied and shows the
      // toast.
      boolean permissionGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
      if (!permissionGranted) {
        AppUtils.showToast(this, getString(R.string.notification_permission_notGranted));
      }
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Balance events posted while paused were missed, so the balance is repainted from Hoard on
    // every resume.
    eventBus.register(this);
    updateBalance();
  }

  private void handleMenuTag(String menuTag) {
    // Selecting the screen's own tag does nothing, and a tag matching none of the keys also falls
    // through with no action.
    if (!getMenuTag().equals(menuTag)) {
      if (menuTag.equals(Config.mainKey)) {
        IntentManager.from(this).openMain();
      } else if (menuTag.equals(Config.paymentsKey)) {
        IntentManager.from(this).openPayments();
      } else if (menuTag.equals(Config.collectionKey)) {
        IntentManager.from(this).openCollection();
      } else if (menuTag.equals(Config.reportKey)) {
        IntentManager.from(this).openReport();
      } else if (menuTag.equals(Config.settingsKey)) {
        IntentManager.from(this).openSettings();
      } else if (menuTag.equals(Config.logOutKey)) {
        Hoard.logout(this);
      }
    }
  }

  private void setupDrawer() {
    drawerToggle =
            new SmoothActionBarDrawerToggle(this, mDrawerLayout, mToolbar, R.string.app_name, R.string.app_name) {
              @Override
              public void onDrawerClosed(View view) {
              }

              @Override
              public void onDrawerOpened(View drawerView) {
              }
            };

    // Back-navigation screens show the up arrow instead of the drawer icon; its clicks go to
    // onToolbarNavigationClick.
    drawerToggle.setDrawerIndicatorEnabled(!isBackNavigation());
    drawerToggle.setToolbarNavigationClickListener(this::onToolbarNavigationClick);
    mDrawerLayout.setDrawerListener(drawerToggle);

    // prepare menu items
    final List<MenuActivity> menuActivityList = new ArrayList<>();

    // Example orders: a guest gets main, payments, collection, report, logout; a non-guest seller
    // who can collect gets main, payments, collection, report, settings, logout; a non-guest
    // non-seller gets main, report, settings, logout.
    if (user != null) {
      boolean isGuest = Hoard.isGuest();
      boolean isSeller = user.isSeller();

      menuActivityList.add(new MenuActivity(getString(R.string.app_name), R.drawable.ic_state_house, Config.mainKey));
      if (isSeller || isGuest) {
        menuActivityList.add(new MenuActivity(getString(R.string.payments_title), R.drawable.ic_state_payments, Config.paymentsKey));
      }
      // && binds tighter than ||, so this reads (canCollect and seller) or guest. Inserting at
      // index 2 needs at least two items, which holds because both cases also added payments.
      if (user.isCanCollect() && user.isSeller() || isGuest) {
        menuActivityList.add(2, new MenuActivity(getString(R.string.collection_title), R.drawable.ic_state_coins, Config.collectionKey));
      }
      menuActivityList.add(new MenuActivity(getString(R.string.report_title), R.drawable.ic_state_analytics, Config.reportKey));
      if (!isGuest) {
        menuActivityList.add(new MenuActivity(getString(R.string.settings_title), R.drawable.ic_state_settings, Config.settingsKey));
      }
      menuActivityList.add(new MenuActivity(getString(R.string.logout), R.drawable.ic_state_exit, Config.logOutKey));
    } else {
      // The drawer is still given an adapter, with an empty list.
      Logger.e("mUser == null");
      Hoard.logout(this);
    }

    final MenuAdapter mAdapter = new MenuAdapter(this, menuActivityList);
    mDrawerList.setAdapter(mAdapter);
    // Set the list's click listener
    mDrawerList.setOnItemClickListener((parent, view, position, id) -> onDrawerItemClick(menuActivityList, parent, view, position, id));
  }

  /**
   * Fires SyncService with ACTION_SYNC right away and then every 600000 ms (10 minutes), using
   * RTC_WAKEUP so the device wakes for it.
   */
  private void scheduleSync() {
    Intent syncIntent = new Intent(this, SyncService.class);
    syncIntent.setAction(SyncService.ACTION_SYNC);
    PendingIntent pendingIntent = PendingIntent.getService(this, syncRequestCode, syncIntent, PendingIntent.FLAG_IMMUTABLE);
    AlarmManager alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
    if (alarmManager != null) {
      // repeat the sync every ten minutes
      alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis(), 600000L, pendingIntent);
    } else {
      Logger.e("AlarmManger is null!");
    }
  }

  /**
   * When the drawer is closed, the toolbar arrow behaves like back.
   */
  private void onToolbarNavigationClick(View v) {
    if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
      mDrawerLayout.closeDrawers();
    } else {
      onBackPressed();
    }
  }

  private void selectMenuItem(List<MenuActivity> menuActivityList, int position) {
    // position indexes the same list given to the adapter in setupDrawer, so the two must stay in
    // step.
    String menuTag = menuActivityList.get(position).mActivityTag;
    handleMenuTag(menuTag);
  }

  private void onDrawerItemClick(List<MenuActivity> menuActivityList, AdapterView parent, View view, int position, long id) {
    mDrawerLayout.closeDrawers();
    // Navigation is not run at once; it is handed to the toggle as its idle action after the
    // drawer is asked to close.
    drawerToggle.setIdleAction(() -> selectMenuItem(menuActivityList, position));
  }

  private void resetBalanceProgress() {
    AppUtils.showViewHideOther(balanceView, balanceProgress);
  }

  private void updateBalance() {
    AppUtils.showView(balanceView);
    balanceView.setText(getString(R.string.manat_s,
            Hoard.getFormattedBalance())
    );
    // Color thresholds on the whole part: 100 or more is white, 0 or less is red, 1 to 99 is
    // yellow; for example 250 is white, 50 is yellow and 0 is red.
    long balanceWhole = Hoard.getBalanceWhole();
    int balanceColor = balanceWhole >= 100 ?
            R.color.white :
            (balanceWhole <= 0 ? R.color.red : R.color.yellow);
    balanceView.setTextColor(ResourcesCompat.getColor(getResources(), balanceColor, null));
  }

  /**
   * The repository is closed right after the single read. The main screen runs a full ACTION_SYNC
   * while other screens only refresh providers, the balance screen also checks the balance, and
   * every call reschedules the repeating sync.
   */
  private void initialize() {
    UserRepository userRepository = new UserRepository(this, true);
    user = userRepository.getUser(Hoard.getCurrentUserId());
    userRepository.close();
    updateBalance();
    setupDrawer();
    if (getMenuTag().equals(Config.mainKey)) {
      IntentManager.from(getContext()).startSyncService(SyncService.ACTION_SYNC);
    } else {
      IntentManager.from(getContext()).startSyncService(SyncService.ACTION_REFRESH_PROVIDERS);
    }

    if (getMenuTag().equals(Config.balanceKey)) {
      IntentManager.from(getContext()).startSyncService(SyncService.ACTION_CHECK_BALANCE);
    }
    scheduleSync();
  }
}
