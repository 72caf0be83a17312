/*
 * Binds LoginActivity's username spinner and password field by id and sends login button clicks to
 * login(). unbind clears both fields, removes the listener and throws if it is called a second
 * time.
 */
package tm.alashow.ctkm.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import tm.alashow.ctkm.saztoleg.R;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  /**
   * Kept so that unbind can remove the login button listener; the button itself has no field on
   * the activity.
   */
  private View viewLogin;

  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    target.usernameSpinnerView = Utils.findRequiredViewAsType(source, R.id.usernames, "field 'usernameSpinnerView'", Spinner.class);
    target.passwordView = Utils.findRequiredViewAsType(source, R.id.password, "field 'passwordView'", EditText.class);
    // Fails with the quoted description if the login button id is missing from the layout.
    view = Utils.findRequiredView(source, R.id.login, "method 'login'");
    viewLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.login();
      }
    });
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.usernameSpinnerView = null;
    target.passwordView = null;

    viewLogin.setOnClickListener(null);
    viewLogin = null;
  }
}
