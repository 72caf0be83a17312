/*
 * Looks up the swipe refresh layout, RecyclerView and empty view for ProviderListFragment and
 * assigns them to its fields. Each lookup is required and throws if the id is absent or the view
 * has the wrong type. unbind drops the target and clears the three fields.
 */
package tm.alashow.ctkm.ui.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tm.alashow.ctkm.saztoleg.R;

public class ProviderListFragment_ViewBinding implements Unbinder {
	private ProviderListFragment target;
	
	public ProviderListFragment_ViewBinding(ProviderListFragment target, View source) {
		this.target = target;
		target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh,
                "field 'refreshLayout'", SwipeRefreshLayout.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView,
                "field 'mRecyclerView'", RecyclerView.class);
        target.emptyView = Utils.findRequiredView(source, android.R.id.empty, "field 'emptyView'");
	}
	
	@Override
	public void unbind() {
		ProviderListFragment target = this.target;
		// A second unbind throws because target is already null.
		if (target == null)
			throw new IllegalStateException("Bindings already cleared.");
		this.target = null;
		target.refreshLayout = null;
		target.mRecyclerView = null;
		target.emptyView = null;
	}
}
