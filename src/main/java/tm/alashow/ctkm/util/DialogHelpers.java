/*
 * Shows simple title-and-message dialogs with a single OK button, all through one method that
 * checks the activity first.
 */
package tm.alashow.ctkm.util;

import android.app.Activity;
import android.content.DialogInterface;

import com.afollestad.materialdialogs.MaterialDialog;

import app.util.AppUtils;
import tm.alashow.ctkm.saztoleg.R;

public class DialogHelpers {

	public static MaterialDialog showDialog (Activity activity, int titleRes, int messageRes, DialogInterface.OnDismissListener listener) {
		// A destroyed activity gets no dialog: the listener is called with a null dialog right
		// away, so the caller's follow-up still runs, and null is returned.
		if (AppUtils.isActivityDestroyed(activity)) {
			if (listener != null) listener.onDismiss(null);
		} else {
			MaterialDialog.Builder builder = new MaterialDialog.Builder(activity)
					.title(titleRes)
					.content(messageRes)
					.positiveText(R.string.okay);
			if (listener != null) {
				builder.dismissListener(listener);
			}
			return builder.show();
		}
		// Callers must handle a null return, which happens only for a destroyed activity.
		return null;
	}

	public static MaterialDialog showDialog (Activity activity, int titleRes, int messageRes) {
		return DialogHelpers.showDialog(activity, titleRes, messageRes, null);
	}

	public static MaterialDialog showSuccess (Activity activity, int messageRes, DialogInterface.OnDismissListener listener) {
		return DialogHelpers.showDialog(activity, R.string.success, messageRes, listener);
	}

	public static MaterialDialog showError (Activity activity, int messageRes) {
		return DialogHelpers.showDialog(activity, R.string.error, messageRes);
	}

	public static MaterialDialog showNetworkError (Activity activity) {
		// Shorthand chain that shows the network error message under the error title, with no
		// dismiss listener.
		return DialogHelpers.showError(activity, R.string.error_network);
	}
}
