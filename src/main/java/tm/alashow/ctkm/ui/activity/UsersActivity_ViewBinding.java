package tm.alashow.ctkm.ui.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import binding.ViewBindingUtils;

import tm.alashow.ctkm.saztoleg.R;

public class UsersActivity_ViewBinding extends BaseActivity_ViewBinding {
    private UsersActivity target;

    public UsersActivity_ViewBinding(UsersActivity target, View source) {
        super(target, source);
        this.target = target;
        target.mRecyclerView = (RecyclerView) ViewBindingUtils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
        // The empty view uses the platform id android.R.id.empty, not an app id.
        target.emptyView = ViewBindingUtils.findRequiredView(source, android.R.id.empty, "field 'emptyView'");
    }
}
