/*
 * Adds three admin actions to the shared preference screen: opening the users screen, opening the
 * register-point screen with the stored admin password, and wiping both local databases after a
 * yes/no dialog. Each click handler returns true, so the preference library treats the click as
 * handled.
 */
package app.settings;

import android.os.Bundle;

import androidx.preference.Preference;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import app.db.MainDbHelper;
import app.db.PaymentDbHelper;
import app.util.AppUtils;
import tm.alashow.ctkm.util.IntentManager;

import tm.alashow.ctkm.data.Hoard;
import tm.alashow.ctkm.saztoleg.R;

public class AdminSettingsFragment extends SettingsFragment {

    @Override
    protected int getPreferencesResId() {
        return R.xml.settings_admin;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Must run first, because the parent inflates settings_admin and the three keys below are
        // looked up without null checks.
        super.onCreatePreferences(savedInstanceState, rootKey);
        findPreference("users").setOnPreferenceClickListener(pref -> onUsersClick(pref));
        findPreference("register").setOnPreferenceClickListener(pref -> onRegisterClick(pref));
        findPreference("truncate_database").setOnPreferenceClickListener(pref -> onTruncateDatabaseClick(pref));
    }

    private boolean onRegisterClick(Preference preference) {
        // Passes the admin password in its stored form, which Hoard writes through
        // AppUtils.md5IfNeeded.
        IntentManager.from(getActivity()).openRegisterPoint("md5", Hoard.getAdminPassword());
        return true;
    }

    private boolean onUsersClick(Preference preference) {
        IntentManager.from(getActivity()).openUsers();
        return true;
    }

    private boolean onTruncateDatabaseClick(Preference preference) {
        // Without a host activity the dialog cannot be built, so only an error snackbar is shown
        // and nothing is deleted.
        if (getActivity() == null) {
            AppUtils.makeDefaultErrorSnackbar(getView());
        } else {
            new MaterialDialog.Builder(getActivity())
                    .title(getString(R.string.confirm))
                    .content(getString(R.string.settings_truncateDatabase_confirm))
                    .negativeText(getString(R.string.no))
                    .positiveText(getString(R.string.yes))
                    .onPositive(this::onTruncateConfirmed)
                    .show();
        }
        return true;
    }

    private void onTruncateConfirmed(MaterialDialog dialog, DialogAction which) {
        // Reached only from the dialog's positive button; main data is cleared before payment
        // data, on the calling thread.
        dialog.dismiss();
        MainDbHelper mainDbHelper = new MainDbHelper(getActivity());
        PaymentDbHelper paymentDbHelper = new PaymentDbHelper(getActivity());
        mainDbHelper.clearAll();
        paymentDbHelper.clearAll();
    }
}
