/*
 * Binds PaymentsActivity's recycler, progress, error and error-title views from the layout once
 * the base binding has run. Every lookup is required, so a layout without one of these ids makes
 * binding fail at once.
 */
package tm.alashow.ctkm.ui.activity;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import tm.alashow.ctkm.saztoleg.R;

public class PaymentsActivity_ViewBinding extends BaseActivity_ViewBinding {
	private PaymentsActivity target;

	public PaymentsActivity_ViewBinding(PaymentsActivity target, View source) {
		super(target, source);

		this.target = target;

		target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
		target.progressView = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progressView'", MaterialProgressBar.class);
		target.errorView = Utils.findRequiredView(source, R.id.error, "field 'errorView'");
		target.errorTitleView = Utils.findRequiredViewAsType(source, R.id.error_title, "field 'errorTitleView'", TextView.class);
	}
}
