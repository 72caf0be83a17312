package tm.alashow.ctkm.ui.activity;

import android.view.View;
import android.widget.EditText;

import l0.b_2;
import l0.c_2;

import tm.alashow.ctkm.saztoleg.R;

public class ChangePasswordActivity_ViewBinding extends BaseActivity_ViewBinding {
  private ChangePasswordActivity target;

  private View viewSave;

  public ChangePasswordActivity_ViewBinding(final ChangePasswordActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.passwordOldView = c_2.c(source, R.id.passwordOld, "field 'passwordOldView'", EditText.class);
    target.passwordView = c_2.c(source, R.id.password, "field 'passwordView'", EditText.class);
    target.passwordRetypeView = c_2.c(source, R.id.passwordRetype, "field 'passwordRetypeView'", EditText.class);
    view = c_2.b(source, R.id.save, "method 'save'");
    viewSave = view;
    view.setOnClickListener(new b_2() {
      @Override
      public void b(View p0) {
        target.save();
      }
    });
  }

  @Override
  public void unbind() {
    ChangePasswordActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.passwordOldView = null;
    target.passwordView = null;
    target.passwordRetypeView = null;

    viewSave.setOnClickListener(null);
    viewSave = null;

    super.unbind();
  }
}
