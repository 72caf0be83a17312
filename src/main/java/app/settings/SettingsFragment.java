/*
 * Shared base for preference screens: subclasses name the XML resource, and onCreatePreferences
 * inflates it and wires the locale, password and info entries common to both variants. A locale
 * change is applied app-wide, and then the host activity is refreshed according to its type.
 */
package app.settings;

import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import java.util.Locale;

import tm.alashow.ctkm.App;
import tm.alashow.ctkm.data.Hoard;
import tm.alashow.ctkm.saztoleg.R;
import tm.alashow.ctkm.ui.activity.MainActivity;
import tm.alashow.ctkm.ui.activity.SettingsActivity;

import app.util.AppUtils;
import tm.alashow.ctkm.util.IntentManager;

abstract public class SettingsFragment extends PreferenceFragmentCompat {

    abstract protected int getPreferencesResId();

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Each XML returned here must contain the locale, change_password, point, about and
        // network_notify keys, because every findPreference result below is used without a null
        // check.
        addPreferencesFromResource(getPreferencesResId());
        findPreference("locale").setOnPreferenceChangeListener((p, v) -> onLocaleChanged(p, v));
        findPreference("change_password").setOnPreferenceClickListener(pref -> onChangePasswordClick(pref));
        findPreference("point").setTitle(getString(R.string.settings_point, Hoard.getTerminalUsername()));
        // Locale.ROOT keeps the digits in ASCII; the title reads as the app name followed by
        // "v1.2.5-13f2ac5 (15)".
        findPreference("about").setTitle(String.format(Locale.ROOT, "%s v%s (%d)", getString(R.string.app_name), "1.2.5-13f2ac5", 15));
        long lastConnectionAt = Hoard.getLastConnectionAt();
        // Zero is Hoard's default, meaning no connection was ever recorded, so the summary from
        // the XML stays.
        if (lastConnectionAt > 0) {
            findPreference("network_notify").setSummary(getString(R.string.settings_networkNotify_summary, AppUtils.formatTimestamp(lastConnectionAt)));
        }
    }

    private boolean onLocaleChanged(Preference preference, Object languageCode) {
        App.changeLocale(getActivity(), String.valueOf(languageCode));
        if (getActivity() instanceof SettingsActivity) {
            ((SettingsActivity) getActivity()).refreshAfterLocaleChange();
        } else if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).recreateWithLocale();
        }
        // Returning true lets the preference persist the newly chosen language code.
        return true;
    }

    private boolean onChangePasswordClick(Preference preference) {
        IntentManager.from(getActivity()).openChangePassword();
        return true;
    }
}
