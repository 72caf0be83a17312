/*
 * Binds BaseActivity's drawer, list, toolbar, balance text and progress fields to views found by
 * id under the given root, and routes balance text clicks to onBalanceClick. unbind nulls the same
 * fields and removes that listener. Subclass bindings call this constructor first and this unbind
 * last.
 */
package tm.alashow.ctkm.ui.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import tm.alashow.ctkm.saztoleg.R;

public class BaseActivity_ViewBinding implements Unbinder {
  private BaseActivity target;

  /**
   * Kept apart from target.balanceView so that unbind can still remove the listener after the
   * field is nulled.
   */
  private View viewBalanceToolbar;

  public BaseActivity_ViewBinding(final BaseActivity target, View source) {
    this.target = target;

    View view;
    target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer, "field 'mDrawerLayout'", DrawerLayout.class);
    target.mDrawerList = Utils.findRequiredViewAsType(source, R.id.navigation_drawer_list_view, "field 'mDrawerList'", ListView.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    // Fails with the quoted description if the id is not in the layout; the same view is used for
    // both the field and the click handler.
    view = Utils.findRequiredView(source, R.id.balanceToolbar, "field 'balanceView' and method 'onBalanceClick'");
    target.balanceView = Utils.castView(view, R.id.balanceToolbar, "field 'balanceView'", TextView.class);
    viewBalanceToolbar = view;
    // Butter Knife's debouncing listener drops rapid repeat taps, so a burst of taps starts fewer
    // balance checks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBalanceClick();
      }
    });
    target.balanceProgress = Utils.findRequiredView(source, R.id.balanceProgress, "field 'balanceProgress'");
  }

  @Override
  public void unbind() {
    BaseActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDrawerLayout = null;
    target.mDrawerList = null;
    target.mToolbar = null;
    target.balanceView = null;
    target.balanceProgress = null;

    viewBalanceToolbar.setOnClickListener(null);
    viewBalanceToolbar = null;
  }
}
