package tm.alashow.ctkm.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.Unbinder;

import l0.b_2;
import l0.c_2;

import tm.alashow.ctkm.saztoleg.R;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  private View viewLogin;

  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    target.usernameSpinnerView = c_2.c(source, R.id.usernames, "field 'usernameSpinnerView'", Spinner.class);
    target.passwordView = c_2.c(source, R.id.password, "field 'passwordView'", EditText.class);
    view = c_2.b(source, R.id.login, "method 'login'");
    viewLogin = view;
    view.setOnClickListener(new b_2() {
      @Override
      public void b(View p0) {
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
