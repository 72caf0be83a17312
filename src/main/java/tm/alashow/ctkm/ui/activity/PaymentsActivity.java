package tm.alashow.ctkm.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import app.db.PaymentDao;
import app.db.ProviderDao;
import app.db.UserRepository;
import app.util.AppUtils;
import util.StringUtils;

import butterknife.BindView;

import adapters.ProviderAdapter;

import com.google.android.material.snackbar.Snackbar;

import drag.SwipeBuilder;
import drag.SwipeListener;

import swipe.DefaultSwipeBuilder;
import swipe.SwipeCallback;

import items.ItemEvents;
import items.ItemHolder;
import items.ListItem;

import java.util.ArrayList;
import java.util.Locale;

import events.EventSubscriber;

import dialogs.Dialog2;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.greenrobot.eventbus.ThreadMode;

import callbacks.DataCallback;

import tm.alashow.ctkm.model.Payment;
import tm.alashow.ctkm.model.PaymentEvent;
import tm.alashow.ctkm.rest.ApiHelper;
import tm.alashow.ctkm.saztoleg.R;

import decoration.SpacingItemDecoration;

import diff.ListDiffer;

import constants.AppConstants;

/**
 * Lists payments, filters them through the search box, and handles swipes: left delays a payment,
 * right dismisses it with an undo action. It reloads when a payment event asks for it.
 */
public class PaymentsActivity extends BaseActivity implements DataCallback, ItemEvents.ItemCallbacks, SwipeListener, SwipeCallback.Listener {

    @BindView
    RecyclerView mRecyclerView;
    @BindView
    MaterialProgressBar progressView;
    @BindView
    View errorView;
    @BindView
    TextView errorTitleView;

    private ProviderAdapter paymentsAdapter;

    private PaymentDao paymentStore;

    private UserRepository stateHelper;
    private ProviderDao providerHelper;

    private SearchView searchView;


    @Override
    protected int getTitleRes() {
        return R.string.payments_title;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_payments;
    }

    @Override
    protected Boolean isBackNavigation() {
        return true;
    }

    @Override
    protected boolean requiresAdmin() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initialize();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.payments, menu);
        MenuItem mSearch = menu.findItem(R.id.search);
        searchView = (SearchView) mSearch.getActionView();
        if (searchView != null) {
            searchView.setQueryHint(getString(R.string.search_hint));
            searchView.setFocusable(true);
            searchView.requestFocusFromTouch();
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    searchView.clearFocus();
                    // Each keystroke already filters, so submit only drops focus and filters once
                    // more. Returning false leaves the SearchView's default handling in place.
                    paymentsAdapter.getFilter().filter(query);
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String query) {
                    paymentsAdapter.getFilter().filter(query);
                    return false;
                }
            });
            searchView.setInputType(InputType.TYPE_CLASS_TEXT);
        }

        return true;
    }

    /**
     * The adapter must exist before setupRecyclerView attaches it. All three DAOs are created
     * closed and are opened only around each use.
     */
    private void initialize() {
        paymentsAdapter = new ProviderAdapter();

        paymentStore = new PaymentDao(this, false);
        stateHelper = new UserRepository(this, false);
        providerHelper = new ProviderDao(this, false);

        setupRecyclerView();
        reloadPayments();
    }

    private void setupRecyclerView() {

        paymentsAdapter.setListener(this);
        // The predicate returns true only when none of the listed fields contain the filter text.
        paymentsAdapter.getFilter().setPredicate((item, constraint) -> matchesFilter((Payment) item, constraint));

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new SpacingItemDecoration(5, 5));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(paymentsAdapter);

        // Left swipes use the queued icon on dark silver. Right swipes use the dismiss icon on
        // red. Dragging is off, so onMove and onMoved do nothing.
        SwipeBuilder swipeBuilder = new DefaultSwipeBuilder(this, this,
                VectorDrawableCompat.create(getResources(), R.drawable.state_queued, null), ItemTouchHelper.LEFT,
                ContextCompat.getColor(this, R.color.dark_silver))
                .setDismissColor(ContextCompat.getColor(this, R.color.red))
                .setDismissIcon(VectorDrawableCompat.create(getResources(), R.drawable.state_dismissed, null));
        swipeBuilder.setDragEnabled(false);
        new ItemTouchHelper(swipeBuilder).attachToRecyclerView(mRecyclerView);
    }

    /**
     * Both helpers stay open only while the detail lines are built. They are closed before the
     * dialog shows, so nothing holds the database while it is on screen.
     */
    public boolean showPaymentDetails(View v, ItemHolder vh, Payment item, int pos) {
        stateHelper.open();
        providerHelper.open();

        ArrayList<String> details = new ArrayList<>();
        details.add(String.format(Locale.ROOT, "%s: %d", getString(R.string.payments_localId), item.getId()));
        details.add(String.format(Locale.ROOT, "%s: %d", getString(R.string.payments_globalId), item.getGlobalId()));
        details.add(String.format(Locale.ROOT, "%s: %s", getString(R.string.payments_state), ApiHelper.getStateLocalized(getResources(), stateHelper, item)));
        details.add(String.format(Locale.ROOT, "%s: %s", getString(R.string.payments_timestamp), AppUtils.formatTimestamp(item.getTimestamp())));
        // Looks up the provider by its global id, not by local id.
        details.add(String.format(Locale.ROOT, "%s: %s", getString(R.string.payments_provider), providerHelper.findByGlobalId(item.getProviderId()).getName()));
        details.add(String.format(Locale.ROOT, "%s: %s", getString(R.string.users_user), stateHelper.getUserName(item.getUserId())));
        // The error line is added only when the payment has a fatal error.
        if (item.hasFatalError()) {
            details.add(String.format("%s: %s", getString(R.string.payments_state_error), getString(ApiHelper.getErrorMessage(item.getError()))));
        }

        stateHelper.close();
        providerHelper.close();

        new Dialog2.Builder(getThemedContext())
                .setTitle(item.getToAccount())
                .setItems(details)
                .setPositiveButton(R.string.okay)
                .show();
        return true;
    }

    @Override
    public boolean onItemLongClick(View v, ItemHolder vh, ListItem i, int pos) {
        return showPaymentDetails(v, vh, (Payment) i, pos);
    }

    @EventSubscriber(threadMode = ThreadMode.MAIN)
    @Override
    public void onPaymentEvent(PaymentEvent event) {
        super.onPaymentEvent(event);

        if (event.isReloadRequired()) {
            reloadPayments();
        }
    }

    /**
     * Every call shows the loading state (0), whatever the flag says.
     */
    @Override
    public void setLoading(boolean loading) {
        showState(0);
    }

    @Override
    public void onDataLoaded(Object data) {
        onPaymentsLoaded((ArrayList<Payment>) data);
    }

    /**
     * With hasData true the title reads as a general error. With false it reads as an empty list.
     * An empty or null result from onPaymentsLoaded uses false.
     */
    @Override
    public void onLoadError(boolean hasData) {
        errorTitleView.setText(hasData ? R.string.error : R.string.payments_empty);
        showState(2);
    }

    public void onPaymentsLoaded(ArrayList<Payment> payments) {
        if (!AppUtils.isCollectionEmpty(payments)) {
            // Diffs the new list against the current items instead of replacing them, so the
            // animator runs only for rows that really changed.
            ListDiffer.apply(paymentsAdapter.getCurrentItems(), payments, Payment.DIFF, false);
            showState(1);
        } else {
            onLoadError(false);
        }
    }

    @Override
    public boolean onMove(int from, int to) {
        return false;
    }

    @Override
    public void onMoved(int from, int to) {
    }

    @Override
    public void onSwiped(int position, int direction) {
        Payment payment = (Payment) paymentsAdapter.getItem(position);

        paymentStore.open();
        switch (direction) {
            // In both branches the store is opened before the switch and closed after the row is
            // notified.
            case ItemTouchHelper.LEFT: // delay
                paymentStore.delayPayment(payment);
                break;

            case ItemTouchHelper.RIGHT: // dismiss
                paymentStore.dismissPayment(currentUser, payment);
                Snackbar snackbar = AppUtils.showSnackbar(mRecyclerView, R.string.payments_dismissed, null, 1, Snackbar.LENGTH_INDEFINITE);
                if (snackbar != null) {
                    snackbar.setDuration(Snackbar.LENGTH_SHORT);
                    // Records the adapter's last position at dismiss time, so undo can tell
                    // whether the list has changed since.
                    int lastPosition = paymentsAdapter.getLastPosition();
                    snackbar.setAction(R.string.undo, (view -> undoDismiss(payment, lastPosition, position, view)));
                }
                break;
        }
        // ItemTouchHelper leaves the swiped row off screen. Rebinding it brings the row back with
        // its new state.
        paymentsAdapter.notifyItemChanged(position);
        paymentStore.close();
    }

    /**
     * When the last position still matches, the row is swapped in place for a fresh copy read from
     * the store. Otherwise a full reload is run, because position may no longer point at the same
     * payment.
     */
    private void undoDismiss(Payment payment, int lastPosition, int position, View view) {
        paymentStore.open();
        paymentStore.resetPayment(payment);

        if (lastPosition == paymentsAdapter.getLastPosition()) {
            paymentsAdapter.getItems().remove(position);
            Payment restoredPayment = paymentStore.getPaymentById(payment.getId());
            paymentsAdapter.getItems().add(position, restoredPayment);
            paymentsAdapter.notifyItemChanged(position);
            paymentStore.close();
        } else {
            // The store is closed before the reload, because the load task opens and closes this
            // same DAO on a background thread.
            paymentStore.close();
            reloadPayments();
        }
    }

    @Override
    public String getMenuTag() {
        return AppConstants.MENU_PAYMENTS;
    }

    private void reloadPayments() {
        new LoadPaymentsTask(paymentStore, this).execute();
    }

    /**
     * State codes: 0 shows the progress bar, 1 shows the list, 2 shows the error view. Any other
     * value changes nothing.
     */
    private void showState(int state) {
        switch (state) {
            case 1: // list
                AppUtils.showView(mRecyclerView);
                AppUtils.hideViewGone(progressView);
                AppUtils.hideViewGone(errorView);
                break;
            case 2: // error
                AppUtils.showView(errorView);
                AppUtils.hideViewGone(mRecyclerView);
                AppUtils.hideViewGone(progressView);
                break;
            case 0: // loading
                AppUtils.showView(progressView);
                AppUtils.hideViewGone(mRecyclerView);
                AppUtils.hideViewGone(errorView);
                break;
        }
    }

    /**
     * Reads all payments off the main thread and hands the result back to the DataCallback on the
     * main thread.
     */
    private static class LoadPaymentsTask extends AsyncTask<String, Void, ArrayList<Payment>> {
        private PaymentDao paymentStore;
        private DataCallback listener;

        public LoadPaymentsTask(PaymentDao paymentStore, DataCallback listener) {
            this.paymentStore = paymentStore;
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
            listener.setLoading(false);
        }

        @Override
        protected ArrayList<Payment> doInBackground(String... params) {
            return loadPayments(params);
        }

        @Override
        protected void onPostExecute(final ArrayList<Payment> payments) {
            onPayments(payments);
        }

        /**
         * Any exception is logged and turned into null. onPayments then reports it as an error
         * rather than as an empty list.
         */
        protected ArrayList<Payment> loadPayments(String... params) {
            try {
                paymentStore.open();
                ArrayList<Payment> p = paymentStore.getPayments();
                paymentStore.close();
                return p;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        protected void onPayments(ArrayList<Payment> p) {
            if (p != null) {
                listener.onDataLoaded(p);
            } else {
                listener.onLoadError(true);
            }
        }
    }

    private static boolean matchesFilter(Payment item, CharSequence filter) {
        return !(StringUtils.containsText(item.getToAccount(), filter) ||
                StringUtils.containsText(item.getFormattedAmount(), filter) ||
                StringUtils.containsText(item.getHumanReadableTimestamp(), filter) ||
                StringUtils.containsText(String.valueOf(item.getId()), filter) ||
                StringUtils.containsText(String.valueOf(item.getGlobalId()), filter));
    }
}
