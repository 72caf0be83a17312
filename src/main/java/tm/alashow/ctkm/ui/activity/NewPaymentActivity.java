/*
 * Runs a two-step payment screen for one provider passed in the launching intent. The first step
 * takes a destination account, checked by the provider's format either through a pattern-driven
 * text watcher or a debounced plain listener. The second step takes an amount, either typed in
 * whole units or picked from preset buttons held in cents. The checked amount is kept in
 * amountCents. Next validates the current step and then either moves on or starts the payment. The
 * payment is stored on a background thread and the balance is deducted. Balance and provider
 * events from the event bus rebuild the screen.
 */
package tm.alashow.ctkm.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.material.textfield.TextInputLayout;
import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.Subscribe;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import app.db.PaymentDao;
import app.db.ProviderDao;

import input.ToAccountTextWatcher;

import app.util.AppUtils;
import tm.alashow.ctkm.util.RangeInputFilter;
import tm.alashow.ctkm.util.IntentManager;
import tm.alashow.ctkm.util.EditTextDebounce;
import tm.alashow.ctkm.util.DialogHelpers;

import tm.alashow.ctkm.Config;

import org.greenrobot.eventbus.ThreadMode;

import tm.alashow.ctkm.data.Hoard;
import tm.alashow.ctkm.model.Payment;
import tm.alashow.ctkm.model.PaymentEvent;
import tm.alashow.ctkm.model.Provider;
import tm.alashow.ctkm.saztoleg.R;

public class NewPaymentActivity extends BaseActivity {

    @BindView(R.id.logo)
    ImageView logoView;
    @BindView(R.id.next)
    Button nextButton;
    @BindView(R.id.previous)
    Button previousButton;
    @BindView(R.id.infoToAccount)
    TextView infoToAccountView;
    @BindView(R.id.info)
    TextView infoView;

    @BindView(R.id.amount)
    EditText amountView;
    @BindView(R.id.amountLayout)
    TextInputLayout amountLayout;
    @BindView(R.id.allowedAmountsContainer)
    LinearLayout allowedAmountsContainer;

    @BindView(R.id.toAccount)
    EditText toAccountView;
    @BindView(R.id.toAccountLayout)
    TextInputLayout toAccountLayout;

    @BindView(R.id.first_screen)
    View firstScreenView;
    @BindView(R.id.second_screen)
    View secondScreenView;

    /**
     * Set from the intent extra and replaced on PROVIDERS_UPDATED; every check on the screen reads
     * its format and limits.
     */
    private Provider provider;
    private boolean onFirstScreen = true;
    /**
     * Guards startPayment so one screen instance creates at most one payment.
     */
    private boolean paymentStarted = false;

    private String toAccount; // property to store the current account input
    /**
     * Amount in cents used by every check, written either by a preset button or by parsing the
     * typed whole units times 100.
     */
    private long amountCents;

    private ToAccountTextWatcher toAccountTextWatcher;
    private EditTextDebounce toAccountDebouncer;

    @Override
    protected boolean requiresAdmin() {
        return false;
    }

    /**
     * The binding class routes the previous button's click here.
     */
    @OnClick
    public void onPreviousClick() {
        setFirstScreen(true);
    }

    @OnClick
    public void onNextClick() {

        if (previousButton.isEnabled()) {

            if (!AppUtils.isNotBlank(AppUtils.getTextOrEmpty(amountView))) return;

            // The typed amount is in whole units. The checked amount is the one held in cents, so a
            // preset of 2550 stays 2550.
            long amount = Integer.parseInt(amountView.getText().toString());
            // Checks run in order balance, max, min, and the first failing one sets the error and
            // stops.
            long amountInCents = amountCents;

            if (amountInCents > Hoard.getBalance()) {
                AppUtils.shakeView(amountView);
                amountLayout.setError(getString(R.string.newPayment_error_balance));
                return;
            }

            if (amountInCents > provider.getMax()) {
                AppUtils.shakeView(amountView);
                amountLayout.setError(getString(R.string.newPayment_error_max));
                return;
            }

            if (amountInCents < provider.getMin()) {
                AppUtils.shakeView(amountView);
                amountLayout.setError(getString(R.string.newPayment_error_min));
                return;
            }

            // Amounts above 5000 cents need a confirming dialog; the dialog shows the typed value,
            // not the cents.
            if (amountInCents > 5000L) {
                new MaterialDialog.Builder(getContext())
                        .title(getString(R.string.warning))
                        .content(String.format(getString(R.string.newPayment_warning), amount))
                        .negativeText(getString(R.string.no))
                        .positiveText(getString(R.string.yes))
                        .onPositive((dialog, which) -> onWarningConfirmed(amountInCents, dialog, which))
                        .show();
            } else {
                startPayment(toAccount, amountInCents);
            }

        } else {
            // First screen: the stored account must pass the provider format before moving to the
            // amount step.
            if (provider.getFormat().isValidInput(toAccount)) {
                setFirstScreen(false);
            } else {
                AppUtils.shakeView(toAccountView);
                toAccountLayout.setError(getString(R.string.newPayment_toAccount_invalid));
            }
        }
    }

    @OnClick
    public void onLogoClick() {
        // Clears the input of whichever step is showing.
        if (!previousButton.isEnabled()) {
            toAccountView.setText("");
        } else {
            amountView.setText("");
        }
    }

    @Override
    protected Boolean isBackNavigation() {
        return true;
    }

    /**
     * Called from the warning dialog's positive button; the same paymentStarted guard applies.
     */
    private void onWarningConfirmed(long amount, MaterialDialog dialog, DialogAction which) {
        dialog.dismiss();
        startPayment(toAccount, amount);
    }

    /**
     * Returns to the main screen once the success dialog is dismissed.
     */
    private void onSuccessDismissed(DialogInterface dialogInterface) {
        IntentManager.from(this).openMain();
    }

    private void startPayment(String toAccount, long amount) {

        if (paymentStarted) return; // so that the payment is not started twice
        paymentStarted = true;

        // The database write runs off the main thread, while the success dialog below is shown at
        // once without waiting for its outcome.
        new Thread(() -> createPayment(toAccount, amount)).start();

        AppUtils.hideKeyboard(amountLayout);
        DialogHelpers.showSuccess(this, R.string.newPayment_success, this::onSuccessDismissed);

    }

    /**
     * Opens a payment DAO, inserts the payment for the current user, and closes the DAO before
     * using the result; only a non-null payment deducts the balance.
     */
    private void createPayment(String toAccount, long amount) {
        PaymentDao paymentDao = new PaymentDao(this, true);
        Payment payment = paymentDao.createPayment(provider.getGlobalId(), Hoard.getCurrentUserId(), toAccount, amount);
        paymentDao.close();

        if (payment == null) {
            AppUtils.showAppToastResource(R.string.newPayment_failure);
        } else {
            Hoard.deductBalance(amount);
        }
    }

    /**
     * A preset of 2550 cents shows "25" in the field, since integer division drops the remainder,
     * while amountCents keeps 2550.
     */
    private void onAmountOptionClick(long cents, Button button, View view) {
        amountView.setText(String.valueOf(cents / 100));
        amountCents = cents;
        validateAmount();
        selectAmountButton(button);
    }

    /**
     * Without a provider extra the screen cannot validate anything, so it shows an error and
     * finishes before any setup.
     */
    private void initialize() {
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey(Config.providerExtra))
            provider = getIntent().getParcelableExtra(Config.providerExtra);

        if (provider == null) {
            AppUtils.showToastResource(this, R.string.newPayment_error_provider);
            finish();
            return;
        }
        // setupScreen is also called on provider updates, so it must be safe to run more than
        // once.
        setupScreen();
    }

    private void setupScreen() {
        // Starts on the account step, which also resets the Next label and the focus.
        setFirstScreen(true);

        toAccountLayout.setError("null");
        toAccountLayout.setError(null);

        amountLayout.setError("null");
        amountLayout.setError(null);

        Picasso.get().load(provider.getHttpLogo()).into(logoView);

        // Done on either field acts as a Next click.
        TextView.OnEditorActionListener listener = this::handleEditorAction;
        toAccountView.setOnEditorActionListener(listener);
        amountView.setOnEditorActionListener(listener);

        // Drops the old watcher and focus listener first so a second setup does not stack
        // listeners on the field.
        if (toAccountTextWatcher != null) {
            toAccountView.removeTextChangedListener(toAccountTextWatcher);
            toAccountView.setOnFocusChangeListener(null);
            toAccountTextWatcher = null;
        }

        if (toAccountDebouncer != null) {
            toAccountDebouncer.detach();
        }

        // A provider with an account pattern gets a formatting watcher that reports through
        // validateToAccount; otherwise plain text changes are debounced by 200 and reported to
        // onToAccountTextChanged.
        if (provider.getFormat().hasAccountPattern()) {
            toAccountTextWatcher = new ToAccountTextWatcher(
                provider.getFormat().getAccountPattern(), false, toAccountView, null, this::validateToAccount
            );
            toAccountView.addTextChangedListener(toAccountTextWatcher);

            toAccountView.setOnFocusChangeListener(this::handleToAccountFocus);
        } else {
            toAccountDebouncer = EditTextDebounce.attach(toAccountView);
            toAccountDebouncer.setCallback(this::onToAccountTextChanged, 200);
        }

        updateAmountButtons();
    }

    /**
     * Same balance, max, min ladder as the typed path, applied to a preset choice, and Next is
     * enabled only when no error is left.
     */
    private void validateAmount() {

        String err = null;
        if (amountCents > Hoard.getBalance()) {
            AppUtils.shakeView(amountView);
            err = getString(R.string.newPayment_error_balance);
        } else if (amountCents > provider.getMax()) {
            AppUtils.shakeView(amountView);
            err = getString(R.string.newPayment_error_max);
        } else if (amountCents >= provider.getMin()) {
            err = null;
        } else {
            AppUtils.shakeView(amountView);
            err = getString(R.string.newPayment_error_min);
        }

        amountLayout.setError(err);

        nextButton.setEnabled(amountLayout.getError() == null);
    }

    private void setFirstScreen(boolean on) {
        onFirstScreen = on;
        previousButton.setEnabled(!on);
        if (on) {
            AppUtils.hideViewGone(secondScreenView);
            AppUtils.showView(firstScreenView);

            nextButton.setText(R.string.newPayment_next);

            // Focus and keyboard go to the account field on the first step.
            toAccountView.requestFocus();
            AppUtils.showKeyboard(toAccountView);

            updateToAccountInfo();

            // re-set the text so that its listeners validate it again
            Editable text = toAccountView.getText();
            toAccountView.setText("");
            toAccountView.setText(text);

        } else {
            AppUtils.hideViewGone(firstScreenView);
            AppUtils.showView(secondScreenView);

            nextButton.setText(R.string.newPayment_pay);
            // For formats that disable the account field, the keyboard is hidden instead of
            // focusing the amount.
            if (provider.getFormat().isToAccountDisabled()) {
                AppUtils.hideKeyboard(toAccountView);
            } else {
                amountView.requestFocus();
            }

            updateInfoTexts();

            // re-set the text so that its listeners validate it again
            Editable text = amountView.getText();
            amountView.setText("");
            amountView.setText(text);

            // Rebuilds the amount input so the range filter and presets use the current balance
            // and provider.
            updateAmountButtons();
        }
    }

    private boolean handleEditorAction(TextView v, int actionId, KeyEvent event) {
        // && binds before ||, so this matches IME Done, or a key-down Enter that arrives as
        // IME_NULL; other actions are left to the default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE
            || actionId == EditorInfo.IME_NULL && event.getAction() == KeyEvent.ACTION_DOWN) {
            nextButton.performClick();
            return true;
        }
        return false;
    }

    /**
     * success comes from the pattern watcher; an error is shown only when the watcher succeeds but
     * the format still rejects the account, so partial input just disables Next.
     */
    private void validateToAccount(boolean success, String newToAccount) {
        toAccountLayout.setError(null);
        toAccount = newToAccount;

        boolean toAccountValid = success && provider.getFormat().isValidInput(toAccount);
        nextButton.setEnabled(toAccountValid);

        if (success && !toAccountValid) {
            AppUtils.shakeView(toAccountView);
            toAccountLayout.setError(getString(R.string.newPayment_toAccount_invalid));
        }
    }

    private void handleToAccountFocus(View v, boolean hasFocus) {
        toAccountTextWatcher.onFocusChange(v, hasFocus);
    }

    /**
     * Blank input disables Next without showing an error; non-blank input that fails the format
     * shakes the field and shows one.
     */
    private void onToAccountTextChanged(String newToAccount) {
        toAccount = newToAccount;
        boolean toAccountValid = provider.getFormat().isValidInput(toAccount);
        nextButton.setEnabled(toAccountValid);

        String err = null;
        if (AppUtils.isNotBlank(newToAccount) && !toAccountValid) {
            AppUtils.shakeView(toAccountView);
            err = getString(R.string.newPayment_toAccount_invalid);
        }

        toAccountLayout.setError(err);
    }

    private void updateAmountButtons() {

        // No presets means a free-text amount field; otherwise the field is hidden and buttons are
        // laid out two per row.
        long[] allowedAmounts = provider.getFormat().parseAllowedAmounts();
        if (allowedAmounts == null || allowedAmounts.length <= 0) {
            amountLayout.setVisibility(View.VISIBLE);
            amountView.setVisibility(View.VISIBLE);
            allowedAmountsContainer.setVisibility(View.GONE);
            allowedAmountsContainer.removeAllViews();

            // Typed amounts are parsed in onAmountTextChanged after a debounce of 1.
            EditTextDebounce.attach(amountView)
                         .setCallback(this::onAmountTextChanged, 1);
            // Limits typing to the range from the provider minimum to the smaller of the
            // whole-unit balance and the provider maximum.
            amountView.setFilters(new InputFilter[] {
                new RangeInputFilter(
                    provider.getMinUnits(),
                    Math.min(Hoard.getBalanceWhole(), provider.getMaxUnits())
                )
            });

            return;
        } else {
            amountLayout.setVisibility(View.GONE);
            amountView.setVisibility(View.GONE);
            allowedAmountsContainer.setVisibility(View.VISIBLE);
            allowedAmountsContainer.removeAllViews();
        }

        LayoutInflater inflater = LayoutInflater.from(this);

        // Each row takes two amounts; with 5 presets the rows start at 0, 2 and 4, and the third
        // row hides its right button.
        for (int i = 0; i < allowedAmounts.length; i += 2) {

            LinearLayout rowLayout = (LinearLayout) inflater.inflate(
                R.layout.view_amount_row,
                allowedAmountsContainer,
                false
            );

            Button leftButton = rowLayout.findViewById(R.id.amount_option_left);
            Button rightButton = rowLayout.findViewById(R.id.amount_option_right);

            long leftAmount = allowedAmounts[i];
            bindAmountButton(leftButton, leftAmount);

            if (i + 1 < allowedAmounts.length) {
                long rightAmount = allowedAmounts[i + 1];
                rightButton.setVisibility(View.VISIBLE);
                bindAmountButton(rightButton, rightAmount);
            } else {
                rightButton.setVisibility(View.GONE);
            }

            allowedAmountsContainer.addView(rowLayout);
        }
        // Next stays disabled until a preset is picked and validateAmount passes.
        nextButton.setEnabled(false);
    }

    private void bindAmountButton(Button button, long cents) {
        // Labels show whole units, while the click passes the full cents value on.
        button.setText(String.valueOf(cents / 100));
        button.setOnClickListener(v -> onAmountOptionClick(cents, button, v));
    }

    private void onAmountTextChanged(String newAmount) {

        String err = null;
        boolean enabled = false;

        if (AppUtils.isNotBlank(newAmount)) {

            try {
                // "25" becomes 2500 cents; text that does not parse gives 0, which then fails the
                // minimum unless the minimum is 0 or less.
                amountCents = Long.parseLong(newAmount.trim()) * 100L;
            } catch (NumberFormatException e) {
                amountCents = 0;
            }

            if (amountCents > Hoard.getBalance()) {
                AppUtils.shakeView(amountView);
                err = getString(R.string.newPayment_error_balance);
            } else if (amountCents > provider.getMax()) {
                AppUtils.shakeView(amountView);
                err = getString(R.string.newPayment_error_max);
            } else if (amountCents >= provider.getMin()) {
                err = null;
            } else {
                AppUtils.shakeView(amountView);
                err = getString(R.string.newPayment_error_min);
            }

            amountLayout.setError(err);
            enabled = amountLayout.getError() == null;
        } else {
            amountLayout.setError(null);
        }

        nextButton.setEnabled(enabled);
    }

    /**
     * Walks every row's buttons so only the picked one stays selected.
     */
    private void selectAmountButton(Button selectedButton) {
        for (int i = 0; i < allowedAmountsContainer.getChildCount(); i++) {
            View row = allowedAmountsContainer.getChildAt(i);
            if (row instanceof LinearLayout) {
                for (int j = 0; j < ((LinearLayout) row).getChildCount(); j++) {
                    View child = ((LinearLayout) row).getChildAt(j);
                    if (child instanceof Button) {
                        Button btn = (Button) child;
                        btn.setSelected(btn == selectedButton);
                    }
                }
            }
        }
    }

    /**
     * On the amount step the info shows the provider's minimum and maximum in units, plus the
     * account entered on the first step.
     */
    private void updateInfoTexts() {
        infoView.setText(String.format(
            "%s\n%s",
            getString(R.string.newPayment_min, provider.getMinUnits()),
            getString(R.string.newPayment_max, provider.getMaxUnits())
        ));
        infoToAccountView.setText(String.format(getString(R.string.newPayment_toAccount), toAccountView.getText().toString()));
    }

    /**
     * On the account step the info shows the format's guidance text, and the limits line is
     * replaced with a newline.
     */
    private void updateToAccountInfo() {
        infoToAccountView.setText(provider.getFormat().getInfoText());
        infoView.setText("\n");
    }

    @Override
    public String getMenuTag() {
        return Config.paymentKey;
    }

    @Override
    protected int getTitleRes() {
        return R.string.newPayment_title;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_new_payment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialize();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaymentEvent(PaymentEvent event) {
        super.onPaymentEvent(event);

        switch (event.getType()) {
            // A new balance changes the allowed range, so the amount is cleared and the input
            // rebuilt.
            case BALANCE_UPDATED:
                amountView.setText(null);
                updateAmountButtons();
                break;
            case PROVIDERS_UPDATED:
                // Reloads the provider by its global id; a hidden provider ends the screen, and
                // any other is swapped in with both inputs cleared.
                ProviderDao providerDao = new ProviderDao(getContext(), true);
                Provider newProvider = providerDao.findByGlobalId(provider.getGlobalId());
                providerDao.close();
                if (newProvider.isHidden()) {
                    AppUtils.showToastResource(this, R.string.newPayment_error_provider);
                    finish();
                } else {
                    provider = newProvider;
                    setupScreen();
                    toAccountView.setText(null);
                    amountView.setText(null);
                    AppUtils.showToastResource(this, R.string.newPayment_provider_updated);
                }
                break;
            default:
                // do nothing
        }
    }
}
