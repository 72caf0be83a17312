/*
 * Looks up the three row views of a Payment.ViewHolder by id and assigns them to its fields, then
 * clears them again on unbind.
 */
package tm.alashow.ctkm.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import butterknife.Unbinder;

import tm.alashow.ctkm.saztoleg.R;

public class Payment$ViewHolder_ViewBinding implements Unbinder {
  private Payment.ViewHolder target;

  public Payment$ViewHolder_ViewBinding(Payment.ViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when a view is missing or has another type, and names the field
    // in its message.
    target.toAccount = Utils.findRequiredViewAsType(source, R.id.toAccount, "field 'toAccount'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", TextView.class);
    target.state = Utils.findRequiredViewAsType(source, R.id.state, "field 'state'", ImageView.class);
  }

  @Override
  public void unbind() {
    Payment.ViewHolder target = this.target;
    // A second unbind throws, because the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toAccount = null;
    target.description = null;
    target.state = null;
  }
}
