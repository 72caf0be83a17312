/*
 * Assigns the name and logo views of a Provider.ViewHolder by id, and nulls them again on unbind.
 */
package tm.alashow.ctkm.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import butterknife.Unbinder;

import tm.alashow.ctkm.saztoleg.R;

public class Provider$ViewHolder_ViewBinding implements Unbinder {
  private Provider.ViewHolder target;

  public Provider$ViewHolder_ViewBinding(Provider.ViewHolder target, View source) {
    this.target = target;

    // Each lookup fails when the view is missing or has another type.
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.logo = Utils.findRequiredViewAsType(source, R.id.logo, "field 'logo'", ImageView.class);
  }

  @Override
  public void unbind() {
    Provider.ViewHolder target = this.target;
    // Unbinding twice throws, because the first call drops target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.logo = null;
  }
}
