package tm.alashow.ctkm.ui.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import binding.DebouncedClickListener;
import binding.ViewBindingUtils;

import tm.alashow.ctkm.saztoleg.R;

/**
 * Binds the edit form from activity_user_edit and wires the save view to save().
 */
public class UserEditActivity_ViewBinding extends BaseActivity_ViewBinding {
    private UserEditActivity target;
    private View saveClickView;

    public UserEditActivity_ViewBinding(UserEditActivity target, View source) {
        super(target, source);
        this.target = target;
        target.usernameView = (EditText) ViewBindingUtils.findRequiredViewAsType(source, R.id.username, "field 'usernameView'", EditText.class);
        target.passwordView = (EditText) ViewBindingUtils.findRequiredViewAsType(source, R.id.password, "field 'passwordView'", EditText.class);
        target.passwordRetypeView = (EditText) ViewBindingUtils.findRequiredViewAsType(source, R.id.passwordRetype, "field 'passwordRetypeView'", EditText.class);
        // R.id.save is fetched as a plain View because it is only clicked, never cast to a widget
        // type.
        View view = ViewBindingUtils.findRequiredView(source, R.id.save, "field 'saveView' and method 'save'");
        this.saveClickView = view;
        target.saveView = view;
        // save() is reached through onDebouncedClick of DebouncedClickListener, not through a
        // direct onClick.
        view.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                target.save();
            }
        });
        target.isSellerView = (CheckBox) ViewBindingUtils.findRequiredViewAsType(source, R.id.permissions_seller, "field 'isSellerView'", CheckBox.class);
        target.canPayWithCoinsView = (CheckBox) ViewBindingUtils.findRequiredViewAsType(source, R.id.permissions_canPayCoins, "field 'canPayWithCoinsView'", CheckBox.class);
        target.canCollectView = (CheckBox) ViewBindingUtils.findRequiredViewAsType(source, R.id.permissions_collector, "field 'canCollectView'", CheckBox.class);
    }
}
