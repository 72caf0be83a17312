/*
 * Binds RegisterPointActivity's three input fields and routes taps on the register button to
 * onRegisterClick. unbind clears those fields and detaches the listener, so the button no longer
 * calls into the activity.
 */
package tm.alashow.ctkm.ui.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import tm.alashow.ctkm.saztoleg.R;

public class RegisterPointActivity_ViewBinding implements Unbinder {
	private RegisterPointActivity target;

	private View viewRegister;

	public RegisterPointActivity_ViewBinding(final RegisterPointActivity target, View source) {
		this.target = target;

		target.serverUrlView = Utils.findRequiredViewAsType(source, R.id.server, "field 'serverUrlView'", EditText.class);
		target.usernameView = Utils.findRequiredViewAsType(source, R.id.username, "field 'usernameView'", EditText.class);
		target.passwordView = Utils.findRequiredViewAsType(source, R.id.password, "field 'passwordView'", EditText.class);
		viewRegister = Utils.findRequiredView(source, R.id.register, "method 'onRegisterClick'");
		// Taps go through DebouncingOnClickListener rather than a plain OnClickListener.
		viewRegister.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View view) {
				// Repeated taps in quick succession are dropped, so a quick double tap starts only
				// one registration.
				target.onRegisterClick();
			}
		});
	}

	@Override
	public void unbind() {
		// Nulling the fields drops the views; the listener is removed next so the button no longer
		// calls the activity.
		target.serverUrlView = null;
		target.usernameView = null;
		target.passwordView = null;

		viewRegister.setOnClickListener(null);
		viewRegister = null;

	}
}
