package app.settings;

import android.os.Bundle;

import androidx.preference.Preference;

import m0.b_2;
import m0.g_2;

import app.db.MainDbHelper;
import app.db.PaymentDbHelper;
import app.util.AppUtils;
import app.util.NavigationHelper;

import tm.alashow.ctkm.data.Hoard;
import tm.alashow.ctkm.saztoleg.R;

public class AdminSettingsFragment extends app.settings.SettingsFragment {

    @Override
    protected int getPreferencesResId() {
        return R.xml.settings_admin;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        super.onCreatePreferences(savedInstanceState, rootKey);
        b("users").setOnPreferenceClickListener(pref -> onUsersClick(pref));
        b("register").setOnPreferenceClickListener(pref -> onRegisterClick(pref));
        b("truncate_database").setOnPreferenceClickListener(pref -> onTruncateDatabaseClick(pref));
    }

    private boolean onRegisterClick(Preference preference) {
        NavigationHelper.with(getActivity()).openRegister("md5", Hoard.getAdminPassword());
        return true;
    }

    private boolean onUsersClick(Preference preference) {
        NavigationHelper.with(getActivity()).openUsers();
        return true;
    }

    private boolean onTruncateDatabaseClick(Preference preference) {
        if (getActivity() == null) {
            AppUtils.makeDefaultErrorSnackbar(getView());
        } else {
            new g_2.d_2(getActivity())
                    .s(getString(R.string.confirm))
                    .f(getString(R.string.settings_truncateDatabase_confirm))
                    .k(getString(R.string.no))
                    .o(getString(R.string.yes))
                    .m(this::onTruncateConfirmed)
                    .q();
        }
        return true;
    }

    private void onTruncateConfirmed(g_2 dialog, b_2 which) {
        dialog.dismiss();
        MainDbHelper mainDbHelper = new MainDbHelper(getActivity());
        PaymentDbHelper paymentDbHelper = new PaymentDbHelper(getActivity());
        mainDbHelper.clearAll();
        paymentDbHelper.clearAll();
    }
}
