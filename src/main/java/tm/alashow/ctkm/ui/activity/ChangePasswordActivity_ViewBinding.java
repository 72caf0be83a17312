/*
 * Extends the base binding: super binds the drawer, toolbar and balance views, then this binds the
 * three password fields and sends save button clicks to save(). unbind clears this class's fields
 * and listener and then calls super.unbind for the inherited ones.
 */
package tm.alashow.ctkm.ui.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import tm.alashow.ctkm.saztoleg.R;

public class ChangePasswordActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Typed as the subclass for its own fields; the base binding keeps its own separate reference to
   * the same activity.
   */
  private ChangePasswordActivity target;

  private View viewSave;

  public ChangePasswordActivity_ViewBinding(final ChangePasswordActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.passwordOldView = Utils.findRequiredViewAsType(source, R.id.passwordOld, "field 'passwordOldView'", EditText.class);
    target.passwordView = Utils.findRequiredViewAsType(source, R.id.password, "field 'passwordView'", EditText.class);
    target.passwordRetypeView = Utils.findRequiredViewAsType(source, R.id.passwordRetype, "field 'passwordRetypeView'", EditText.class);
    // The save button is bound only for its click, with no field on the activity.
    view = Utils.findRequiredView(source, R.id.save, "method 'save'");
    viewSave = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.save();
      }
    });
  }

  @Override
  public void unbind() {
    ChangePasswordActivity target = this.target;
    // A second unbind throws here, before super.unbind is reached.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.passwordOldView = null;
    target.passwordView = null;
    target.passwordRetypeView = null;

    viewSave.setOnClickListener(null);
    viewSave = null;

    // Runs last so the inherited drawer, toolbar and balance bindings are cleared only after this
    // class's own bindings.
    super.unbind();
  }
}
