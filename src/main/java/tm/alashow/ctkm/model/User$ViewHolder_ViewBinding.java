/*
 * Connects User.ViewHolder to its row view. The constructor looks up the username TextView; unbind
 * clears it once and throws IllegalStateException if called again.
 */
package tm.alashow.ctkm.model;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import tm.alashow.ctkm.saztoleg.R;

public class User$ViewHolder_ViewBinding implements Unbinder {
  private User.ViewHolder target;

  public User$ViewHolder_ViewBinding(User.ViewHolder target, View source) {
    this.target = target;

    // Throws if the row layout has no R.id.username view of type TextView.
    target.username = Utils.findRequiredViewAsType(source, R.id.username, "field 'username'", TextView.class);
  }

  @Override
  public void unbind() {
    User.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.username = null;
  }
}
