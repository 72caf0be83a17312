/*
 * Builds and starts the app's intents from one Context: opening each screen, restarting the task
 * at the main screen, and starting the sync service with an action. An instance is made through
 * the Builder, which rejects a null context. Every method then uses that context, and most of them
 * just start the activity through launch.
 */
package tm.alashow.ctkm.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import tm.alashow.ctkm.Config;
import tm.alashow.ctkm.model.Provider;
import tm.alashow.ctkm.service.SyncService;
import tm.alashow.ctkm.ui.activity.ChangePasswordActivity;
import tm.alashow.ctkm.ui.activity.CollectionActivity;
import tm.alashow.ctkm.ui.activity.MainActivity;
import tm.alashow.ctkm.ui.activity.NewPaymentActivity;
import tm.alashow.ctkm.ui.activity.NewUserActivity;
import tm.alashow.ctkm.ui.activity.PaymentsActivity;
import tm.alashow.ctkm.ui.activity.RegisterPointActivity;
import tm.alashow.ctkm.ui.activity.ReportActivity;
import tm.alashow.ctkm.ui.activity.SettingsActivity;
import tm.alashow.ctkm.ui.activity.UserEditActivity;
import tm.alashow.ctkm.ui.activity.UsersActivity;

public class IntentManager {

	private Context context;

	private IntentManager(Context context) {
		this.context = context;
	}

	public static IntentManager from(Context context) {
		return new IntentManager.Builder(context).build();
	}

	public static class Builder {
		private final Context context;

		public Builder(Context context) {
			// This is the only null check; every later call assumes a context is present.
			if (context == null) {
				throw new IllegalArgumentException("Context must not be null.");
			}
			this.context = context;
		}

		public IntentManager build() {
			return new IntentManager(context);
		}
	}

	public void startSyncService(String action) {
		// The extra carries the caller's class as Class.toString text, which puts "class " before
		// the class name.
		Intent i = new Intent(context, SyncService.class)
				.putExtra(Config.callerNameExtra, context.getClass().toString())
				.setAction(action);
		context.startService(i);
	}

	public void openMain() {
		Intent i = new Intent(context, MainActivity.class);
		restartTask(i);
	}

	/**
	 * makeRestartActivityTask starts the intent's component as the root of a cleared task, using
	 * only the component, so extras and flags on i are dropped; the calling activity, if the
	 * context is one, is then finished.
	 */
	public void restartTask(Intent i) {
		Intent restart = Intent.makeRestartActivityTask(i.getComponent());
		context.startActivity(restart);

		try {
			// Exceptions from finishing are printed and swallowed, so the restart that has already
			// started is not interrupted.
			if (context instanceof Activity) {
				((Activity) context).finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void openRegisterPoint(String adminPasswordType, String adminPassword) {
		// Both admin values go to the registration screen as string extras.
		Intent i = new Intent(context, RegisterPointActivity.class)
			.putExtra(Config.adminPasswordTypeExtra, adminPasswordType)
			.putExtra(Config.adminPasswordExtra, adminPassword);
		launch(i);
	}

	public void openSettings() {
		Intent i = new Intent(context, SettingsActivity.class);
		launch(i);
	}

	public void openUsers() {
		Intent i = new Intent(context, UsersActivity.class);
		launch(i);
	}

	public void openNewUser() {
		Intent i = new Intent(context, NewUserActivity.class);
		launch(i);
	}

	public void openUserEdit(long id) {
		// Negative ids are ignored, and no screen opens for them.
		if (id >= 0) {
			Intent i = new Intent(context, UserEditActivity.class)
				.putExtra(Config.userIdExtra, id);
			launch(i);
		}
	}

	public void openNewPayment(Provider provider) {
		Intent i = new Intent(context, NewPaymentActivity.class)
				.putExtra(Config.providerExtra, provider);
		launch(i);
	}

	public void openPayments() {
		Intent i = new Intent(context, PaymentsActivity.class);
		launch(i);
	}

	public void openChangePassword() {
		Intent i = new Intent(context, ChangePasswordActivity.class);
		launch(i);
	}

	public void openCollection() {
		Intent i = new Intent(context, CollectionActivity.class);
		launch(i);
	}

	public void openReport() {
		Intent i = new Intent(context, ReportActivity.class);
		launch(i);
	}

	public void launch(Intent i) {
		// Every plain screen opener ends here, with the intent passed on unchanged.
		context.startActivity(i);
	}
}
