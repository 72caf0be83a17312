/*
 * Binds FirstRunActivity's two password fields and its save view, and routes save clicks to
 * save(). unbind clears the fields and removes the listener, and it throws if called twice.
 */
package tm.alashow.ctkm.ui.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import tm.alashow.ctkm.saztoleg.R;

public class FirstRunActivity_ViewBinding implements Unbinder {
  private FirstRunActivity target;

  private View viewSave;

  public FirstRunActivity_ViewBinding(final FirstRunActivity target, View source) {
    this.target = target;

    View view;
    target.passwordView = Utils.findRequiredViewAsType(source, R.id.password, "field 'passwordView'", EditText.class);
    target.passwordRetypeView = Utils.findRequiredViewAsType(source, R.id.passwordRetype, "field 'passwordRetypeView'", EditText.class);
    // The save view is both the saveView field that the watcher enables and the click target for
    // save().
    view = Utils.findRequiredView(source, R.id.save, "field 'saveView' and method 'save'");
    target.saveView = view;
    // Kept so that unbind can remove the listener after target.saveView is nulled.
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
    FirstRunActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.passwordView = null;
    target.passwordRetypeView = null;
    target.saveView = null;

    viewSave.setOnClickListener(null);
    viewSave = null;
  }
}
