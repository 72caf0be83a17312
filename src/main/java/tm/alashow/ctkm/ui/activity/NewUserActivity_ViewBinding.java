/*
 * Links NewUserActivity's three input fields to the views of its layout and sends clicks on the
 * create view to the activity's create method. Each lookup requires its view to exist.
 */
package tm.alashow.ctkm.ui.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import tm.alashow.ctkm.saztoleg.R;

public class NewUserActivity_ViewBinding extends BaseActivity_ViewBinding {

    private NewUserActivity target;

    private View createClickView;

    /**
     * Text fields are bound before the click listener is set, so create can read them.
     */
    public NewUserActivity_ViewBinding(final NewUserActivity target, View source) {
        super(target, source);

        this.target = target;

        target.usernameView = Utils.findRequiredViewAsType(source, R.id.username, "field 'usernameView'", EditText.class);
        target.passwordView = Utils.findRequiredViewAsType(source, R.id.password, "field 'passwordView'", EditText.class);
        target.passwordRetypeView = Utils.findRequiredViewAsType(source, R.id.passwordRetype, "field 'passwordRetypeView'", EditText.class);
        // This view is kept only as a click target, not as an activity field.
        View view = Utils.findRequiredView(source, R.id.create, "method 'create'");
        createClickView = view;
        // The click reaches create only through DebouncingOnClickListener.doClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.create();
            }
        });
    }
}
