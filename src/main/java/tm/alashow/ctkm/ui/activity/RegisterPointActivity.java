/*
 * Registers this point with a server after an admin check. onCreate closes the screen unless the
 * admin password from the intent is accepted, then fills in the server URL. A tap on register
 * validates the three fields and sends a registration call while a cancellable loading dialog is
 * shown. On success, both local databases are wiped and the new login data is saved, then the app
 * restarts into MainActivity. Server errors and network failures are shown in dialogs.
 */
package tm.alashow.ctkm.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import java.net.MalformedURLException;
import java.net.URL;

import app.db.MainDbHelper;
import app.db.PaymentDbHelper;
import app.util.AppUtils;
import tm.alashow.ctkm.util.IntentManager;
import tm.alashow.ctkm.util.DialogHelpers;

import com.afollestad.materialdialogs.MaterialDialog;

import retrofit2.Call;
import retrofit2.Response;

import tm.alashow.ctkm.data.Hoard;
import tm.alashow.ctkm.model.Result;
import tm.alashow.ctkm.model.ResultData;
import tm.alashow.ctkm.rest.ApiService;
import tm.alashow.ctkm.rest.ResponseHandler;
import tm.alashow.ctkm.rest.Summon;
import tm.alashow.ctkm.saztoleg.R;

import tm.alashow.ctkm.Config;

public class RegisterPointActivity extends ToolbarActivity {

    @BindView(R.id.server)
    EditText serverUrlView;
    @BindView(R.id.username)
    EditText usernameView;
    @BindView(R.id.password)
    EditText passwordView;


    @Override
    protected int getTitleRes() {
        return R.string.register_title;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_register_point;
    }

    @Override
    protected Boolean isBackNavigation() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity finishes here if the admin check fails, so the form is only filled in after
        // a successful check.
        checkAccess();
    }

    /**
     * Checks the server URL, then the username, then the password. The first failure shows a
     * snackbar and stops. A bare host name with no scheme already fails the URL parse.
     */
    @OnClick
    public void onRegisterClick() {
        String serverUrl = AppUtils.getTextOrEmpty(serverUrlView);
        String username = AppUtils.getTextOrEmpty(usernameView);
        String password = AppUtils.getTextOrEmpty(passwordView);

        try {
            new URL(serverUrl);
        } catch (MalformedURLException e) {
            AppUtils.makeErrorSnackbar(usernameView, R.string.register_server_invalid);
            return;
        }

        if (AppUtils.isEmpty(username)) {
            AppUtils.makeErrorSnackbar(usernameView, R.string.register_username_empty);
            return;
        }

        if (AppUtils.isEmpty(password)) {
            AppUtils.makeErrorSnackbar(usernameView, R.string.register_password_empty);
            return;
        }

        register(serverUrl, username, password);
    }

    private void register(String serverUrl, String username, String password) {
        try {
            // The URL is saved before the call is made and stays saved even if registration fails.
            Hoard.setServerUrl(serverUrl);
            Call callForRegister = ApiService.getClient().register(username, password);
            // Cancelling the loading dialog also cancels the registration call.
            MaterialDialog dialog = AppUtils.createLoadingDialog(this, (dialog1, which) -> callForRegister.cancel());
            callForRegister.enqueue(new Summon() {
                @Override
                public void onStart() {
                    AppUtils.showDialogSafely(dialog);
                }

                @Override
                public void onFinish() {
                    AppUtils.dismissDialog(dialog);
                }

                @Override
                public void onSuccess(Call call, Response response) {
                    new ResponseHandler(RegisterPointActivity.this.getThemedContext(), this, call, response) {
                        @Override
                        public void onSuccess(Result result) {
                            // The username is added to the returned key values so it is saved
                            // together with the rest of the login data.
                            result.getData().getKeyValues().put("username", username);
                            storeResult(RegisterPointActivity.this, result.getData());

                            // Moves on to MainActivity only through the success dialog callback,
                            // by restarting the task with a new intent.
                            DialogHelpers.showSuccess(RegisterPointActivity.this, R.string.register_success, this::openMain);
                        }

                        @Override
                        public void onError(Result result) {
                            DialogHelpers.showError(RegisterPointActivity.this, result.getError().getMessage());
                        }

                        private void openMain(DialogInterface dialog) {
                            Intent intent = new Intent(RegisterPointActivity.this, MainActivity.class);
                            IntentManager.from(RegisterPointActivity.this).restartTask(intent);
                        }
                    };
                }

                @Override
                public void onFail(Call call, Throwable t) {
                    DialogHelpers.showNetworkError(RegisterPointActivity.this);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void storeResult(RegisterPointActivity activity, ResultData data) {
        activity.clearAndSaveLoginData(data);
    }

    /**
     * Clears both local databases before saving the new login data, so nothing from an earlier
     * registration stays behind.
     */
    private void clearAndSaveLoginData(ResultData result) {
        MainDbHelper mainStore = new MainDbHelper(this);
        PaymentDbHelper paymentStore = new PaymentDbHelper(this);

        mainStore.clearAll();
        paymentStore.clearAll();

        Hoard.saveLoginData(result);
    }

    private void checkAccess() {
        // The second argument is true only when the type extra is exactly plain; a missing or
        // different value passes false.
        if (Hoard.isAdminPassword(
                getIntent().getStringExtra(Config.adminPasswordExtra),
                "plain".equals(getIntent().getStringExtra(Config.adminPasswordTypeExtra)))) {
            loadServerUrl();
        } else {
            AppUtils.showToastResource(this, R.string.error_admin_wrongPassword);
            finish();
        }
    }

    /**
     * A non-empty configured server URL is fixed and hidden; otherwise the previously saved URL is
     * shown for editing.
     */
    private void loadServerUrl() {
        String serverUrl = getString(R.string.config_server);

        if (AppUtils.isNotEmpty(serverUrl)) {
            serverUrlView.setText(serverUrl);
            AppUtils.hideViewGone(serverUrlView); // a preconfigured server url is not shown for editing
        } else {
            serverUrlView.setText(Hoard.getServerUrl());
        }
    }
}
