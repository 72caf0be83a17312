/*
 * Supplies R.xml.settings_user to SettingsFragment and adds no handlers of its own.
 */
package app.settings;

import tm.alashow.ctkm.saztoleg.R;

public class UserSettingsFragment extends SettingsFragment {

    @Override
    protected int getPreferencesResId() {
        return R.xml.settings_user;
    }

}
