/*
 * Wires CollectionFragment's collect button and info container from the inflated view, and
 * findRequiredView throws if either id is missing. unbind clears both fields.
 */
package tm.alashow.ctkm.ui.fragment;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tm.alashow.ctkm.saztoleg.R;

public class CollectionFragment_ViewBinding implements Unbinder {
	private CollectionFragment target;
	
	public CollectionFragment_ViewBinding(CollectionFragment target, View source) {
		this.target = target;
		target.collectInfoView = Utils.findRequiredViewAsType(source, R.id.info, "field 'collectInfoView'",
                ViewGroup.class);
        target.collectView = Utils.findRequiredView(source, R.id.collect, "field 'collectView'");
	}
	
	@Override
	public void unbind() {
		CollectionFragment target = this.target;
		if (target == null)
			throw new IllegalStateException("Bindings already cleared.");
		// Nulling target first makes a repeated unbind fail with an exception.
		this.target = null;
		target.collectInfoView = null;
		target.collectView = null;
	}
}
