/*
 * Binds UserEditActivity's fields from the layout and routes clicks on the save view to save().
 * Every lookup is required, so a missing id or a mismatched view type throws in the constructor.
 */
package tm.alashow.ctkm.ui.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import tm.alashow.ctkm.saztoleg.R;

public class UserEditActivity_ViewBinding extends BaseActivity_ViewBinding {
    private UserEditActivity target;
    /**
     * Holds the save view that carries the click listener set below.
     */
    private View saveClickView;

    public UserEditActivity_ViewBinding(UserEditActivity target, View source) {
        super(target, source);
        this.target = target;
        target.usernameView = (EditText) Utils.findRequiredViewAsType(source, R.id.username, "field 'usernameView'", EditText.class);
        target.passwordView = (EditText) Utils.findRequiredViewAsType(source, R.id.password, "field 'passwordView'", EditText.class);
        target.passwordRetypeView = (EditText) Utils.findRequiredViewAsType(source, R.id.passwordRetype, "field 'passwordRetypeView'", EditText.class);
        // One lookup serves both the saveView field and the click target, so both refer to the
        // same view.
        View view = Utils.findRequiredView(source, R.id.save, "field 'saveView' and method 'save'");
        this.saveClickView = view;
        target.saveView = view;
        // save() is reached through doClick of DebouncingOnClickListener, not through a
        // direct onClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            // DebouncingOnClickListener debounces clicks, so a quick double tap does not call
            // save() twice in a row.
            @Override
            public void doClick(View view) {
                target.save();
            }
        });
        target.isSellerView = (CheckBox) Utils.findRequiredViewAsType(source, R.id.permissions_seller, "field 'isSellerView'", CheckBox.class);
        target.canPayWithCoinsView = (CheckBox) Utils.findRequiredViewAsType(source, R.id.permissions_canPayCoins, "field 'canPayWithCoinsView'", CheckBox.class);
        target.canCollectView = (CheckBox) Utils.findRequiredViewAsType(source, R.id.permissions_collector, "field 'canCollectView'", CheckBox.class);
    }
}
