/*
 * Shows a settings screen whose fragment depends on the stored guest flag, and rebuilds it after a
 * locale change.
 */
package tm.alashow.ctkm.ui.activity;

import android.os.Bundle;

import com.franmontiel.localechanger.utils.ActivityRecreationHelper;

import app.settings.AdminSettingsFragment;
import app.settings.UserSettingsFragment;

import app.util.AppUtils;

import tm.alashow.ctkm.Config;

import tm.alashow.ctkm.data.Hoard;
import tm.alashow.ctkm.saztoleg.R;

public class SettingsActivity extends BaseActivity {

    private void showSettingsFragment() {
        // A guest gets AdminSettingsFragment and anyone else gets UserSettingsFragment; the flag
        // is read again on every call.
        AppUtils.replaceFragment(this, Hoard.isGuest() ? new AdminSettingsFragment() : new UserSettingsFragment());
    }

    @Override
    protected boolean requiresAdmin() {
        return false;
    }

    /**
     * Recreates the activity for the new locale, then puts back the fragment and resets the
     * toolbar title so both pick up the new language's strings.
     */
    public void refreshAfterLocaleChange() {
        ActivityRecreationHelper.recreate(this, true);
        showSettingsFragment();
        mToolbar.setTitle(getTitleRes());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showSettingsFragment();
    }

    @Override
    public String getMenuTag() {
        return Config.settingsKey;
    }

    @Override
    protected int getTitleRes() {
        return R.string.settings_title;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_fragment;
    }

    @Override
    protected Boolean isBackNavigation() {
        return true;
    }
}
