/*
 * Binds UsersActivity's RecyclerView and its empty-state view; emptyView uses the platform id
 * android.R.id.empty and is bound as a plain View, so any view type is accepted.
 */
package tm.alashow.ctkm.ui.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import tm.alashow.ctkm.saztoleg.R;

public class UsersActivity_ViewBinding extends BaseActivity_ViewBinding {
    private UsersActivity target;

    public UsersActivity_ViewBinding(UsersActivity target, View source) {
        super(target, source);
        this.target = target;
        target.mRecyclerView = (RecyclerView) Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
        target.emptyView = Utils.findRequiredView(source, android.R.id.empty, "field 'emptyView'");
    }
}
