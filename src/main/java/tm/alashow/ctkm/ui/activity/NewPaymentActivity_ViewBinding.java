/*
 * Connects NewPaymentActivity's fields to the views of its layout and routes clicks on the logo,
 * previous and next views to the activity's handler methods. Each lookup requires the view to
 * exist, and the description strings name the field or method in the error raised when it is
 * missing. The click views are kept in fields alongside the target.
 */
package tm.alashow.ctkm.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import tm.alashow.ctkm.saztoleg.R;

public class NewPaymentActivity_ViewBinding extends BaseActivity_ViewBinding {

    /**
     * The activity whose fields this constructor fills.
     */
    private NewPaymentActivity target;

    /**
     * Logo view kept after its click listener is set; the previous and next fields below do the
     * same.
     */
    private View logoClickView;

    private View previousClickView;

    private View nextClickView;

    /**
     * Resolves every view from source by id, in order, before any click can reach the activity.
     */
    public NewPaymentActivity_ViewBinding(final NewPaymentActivity target, View source) {
        super(target, source);

        this.target = target;

        // findRequiredView fails at bind time if the layout lacks the id; the AsType form also
        // checks the view's class.
        target.firstScreenView = Utils.findRequiredView(source, R.id.first_screen, "field 'firstScreenView'");
        target.secondScreenView = Utils.findRequiredView(source, R.id.second_screen, "field 'secondScreenView'");
        target.toAccountLayout = Utils.findRequiredViewAsType(source, R.id.toAccountLayout, "field 'toAccountLayout'", TextInputLayout.class);
        target.toAccountView = Utils.findRequiredViewAsType(source, R.id.toAccount, "field 'toAccountView'", EditText.class);
        target.amountLayout = Utils.findRequiredViewAsType(source, R.id.amountLayout, "field 'amountLayout'", TextInputLayout.class);
        target.amountView = Utils.findRequiredViewAsType(source, R.id.amount, "field 'amountView'", EditText.class);
        target.allowedAmountsContainer = Utils.findRequiredViewAsType(source, R.id.allowedAmountsContainer, "field 'allowedAmountsContainer'", LinearLayout.class);
        // The logo view is both a field and a click target, so it is found once, cast to
        // ImageView, and reused.
        View view = Utils.findRequiredView(source, R.id.logo, "field 'logoView' and method 'onLogoClick'");
        target.logoView = Utils.castView(view, R.id.logo, "field 'logoView'", ImageView.class);
        logoClickView = view;
        // Clicks reach the activity only through DebouncingOnClickListener.doClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onLogoClick();
            }
        });
        target.infoView = Utils.findRequiredViewAsType(source, R.id.info, "field 'infoView'", TextView.class);
        target.infoToAccountView = Utils.findRequiredViewAsType(source, R.id.infoToAccount, "field 'infoToAccountView'", TextView.class);
        view = Utils.findRequiredView(source, R.id.previous, "field 'previousButton' and method 'onPreviousClick'");
        target.previousButton = Utils.castView(view, R.id.previous, "field 'previousButton'", Button.class);
        previousClickView = view;
        // Same debouncing wrapper as the logo, forwarding to onPreviousClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPreviousClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.next, "field 'nextButton' and method 'onNextClick'");
        target.nextButton = Utils.castView(view, R.id.next, "field 'nextButton'", Button.class);
        nextClickView = view;
        // Next clicks reach onNextClick, which runs either step's validation.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onNextClick();
            }
        });
    }
}
