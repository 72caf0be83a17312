/*
 * Shows the locally stored payments as a searchable list and turns swipes into delay or dismiss
 * actions on the store. initialize creates the adapter and the three DAOs, sets up the
 * RecyclerView with swipe handling, then starts a LoadPaymentsTask. That task reports back through
 * the DataCallback methods, which pick the loading, list or error view through showState. A long
 * click opens a details dialog, search text filters the adapter through matchesFilter, and a
 * payment event that asks for a reload starts a new load. Each database access opens its DAO just
 * before use and closes it afterwards.
 */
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
import tm.alashow.ctkm.util.StringUtils;

import butterknife.BindView;

import com.mikepenz.fastadapter.IAdapter;
import com.mikepenz.fastadapter.IItem;
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter;
import com.mikepenz.fastadapter.commons.utils.FastAdapterDiffUtil;
import com.mikepenz.fastadapter.listeners.OnLongClickListener;

import com.google.android.material.snackbar.Snackbar;

import com.mikepenz.fastadapter_extensions.drag.ItemTouchCallback;
import com.mikepenz.fastadapter_extensions.swipe.SimpleSwipeCallback;
import com.mikepenz.fastadapter_extensions.swipe.SimpleSwipeDragCallback;



import java.util.ArrayList;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;

import com.afollestad.materialdialogs.MaterialDialog;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.greenrobot.eventbus.ThreadMode;

import callbacks.DataCallback;

import tm.alashow.ctkm.model.Payment;
import tm.alashow.ctkm.model.PaymentEvent;
import tm.alashow.ctkm.rest.ApiHelper;
import tm.alashow.ctkm.saztoleg.R;

import tm.alashow.ctkm.ui.view.decor.SpacesItemDecoration;


import tm.alashow.ctkm.Config;

public class PaymentsActivity extends BaseActivity implements DataCallback, OnLongClickListener, ItemTouchCallback, SimpleSwipeCallback.ItemSwipeCallback {

    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.progress)
    MaterialProgressBar progressView;
    @BindView(R.id.error)
    View errorView;
    @BindView(R.id.error_title)
    TextView errorTitleView;

    /**
     * Holds Payment items, so every adapter item is cast back to Payment in the filter, long-click
     * and swipe code.
     */
    private FastItemAdapter paymentsAdapter;

    /**
     * One store instance is shared by the activity and every LoadPaymentsTask it starts, and each
     * of them opens and closes it around its own work.
     */
    private PaymentDao paymentStore;

    private UserRepository userRepository;
    private ProviderDao providerHelper;

    /**
     * Set in onCreateOptionsMenu and read again inside its query listener to clear focus on
     * submit.
     */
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
        // The action view can be null, so the listener and hint are only set when the search view
        // exists.
        searchView = (SearchView) mSearch.getActionView();
        if (searchView != null) {
            searchView.setQueryHint(getString(R.string.search_hint));
            searchView.setFocusable(true);
            searchView.requestFocusFromTouch();
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    searchView.clearFocus();
                    // Submitting and typing run the same filter, so results already follow each
                    // keystroke; submit also drops focus, which can hide the keyboard.
                    paymentsAdapter.filter(query);
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String query) {
                    paymentsAdapter.filter(query);
                    return false;
                }
            });
            searchView.setInputType(InputType.TYPE_CLASS_TEXT);
        }

        return true;
    }

    private void initialize() {
        paymentsAdapter = new FastItemAdapter();

        paymentStore = new PaymentDao(this, false);
        userRepository = new UserRepository(this, false);
        providerHelper = new ProviderDao(this, false);

        setupRecyclerView();
        reloadPayments();
    }

    private void setupRecyclerView() {

        // A long click opens the details dialog through onLongClick.
        paymentsAdapter.withOnLongClickListener(this);
        // The predicate keeps an item when any of the listed fields contains the filter text.
        paymentsAdapter.getItemFilter().withFilterPredicate((item, constraint) -> matchesFilter((Payment) item, constraint));

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(5, 5));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(paymentsAdapter);

        // A left swipe shows the queued icon on a dark silver background; the right-swipe settings
        // add a red background and the dismissed icon, and itemSwiped maps the two directions to
        // delay and dismiss.
        SimpleSwipeDragCallback swipeBuilder = new SimpleSwipeDragCallback(this, this,
                VectorDrawableCompat.create(getResources(), R.drawable.state_queued, null), ItemTouchHelper.LEFT,
                ContextCompat.getColor(this, R.color.dark_silver))
                .withBackgroundSwipeRight(ContextCompat.getColor(this, R.color.red))
                .withLeaveBehindSwipeRight(VectorDrawableCompat.create(getResources(), R.drawable.state_dismissed, null));
        // Drag is turned off, so itemTouchOnMove and itemTouchDropped never have to reorder the
        // list.
        swipeBuilder.setIsDragEnabled(false);
        new ItemTouchHelper(swipeBuilder).attachToRecyclerView(mRecyclerView);
    }

    /**
     * Builds one text line per field and shows them as dialog items titled with the destination
     * account. Both lookup DAOs stay open only while the lines are built and are closed before the
     * dialog appears. The error line is added only when the payment has a fatal error. Returns
     * true, so the long click counts as handled.
     */
    public boolean showPaymentDetails(View v, IAdapter adapter, Payment item, int pos) {
        userRepository.open();
        providerHelper.open();

        ArrayList<String> details = new ArrayList<>();
        details.add(String.format(Locale.ROOT, "%s: %d", getString(R.string.payments_localId), item.getId()));
        details.add(String.format(Locale.ROOT, "%s: %d", getString(R.string.payments_globalId), item.getGlobalId()));
        details.add(String.format(Locale.ROOT, "%s: %s", getString(R.string.payments_state), ApiHelper.getStateLocalized(getResources(), userRepository, item)));
        details.add(String.format(Locale.ROOT, "%s: %s", getString(R.string.payments_timestamp), AppUtils.formatTimestamp(item.getTimestamp())));
        // Assumes the provider id resolves to a stored provider, since getName is called on the
        // lookup result directly.
        details.add(String.format(Locale.ROOT, "%s: %s", getString(R.string.payments_provider), providerHelper.findByGlobalId(item.getProviderId()).getName()));
        details.add(String.format(Locale.ROOT, "%s: %s", getString(R.string.users_user), userRepository.getUserName(item.getUserId())));
        if (item.hasFatalError()) {
            details.add(String.format("%s: %s", getString(R.string.payments_state_error), getString(ApiHelper.getErrorMessage(item.getError()))));
        }

        userRepository.close();
        providerHelper.close();

        new MaterialDialog.Builder(getThemedContext())
                .title(item.getToAccount())
                .items(details)
                .positiveText(R.string.okay)
                .show();
        return true;
    }

    @Override
    public boolean onLongClick(View v, IAdapter adapter, IItem item, int pos) {
        return showPaymentDetails(v, adapter, (Payment) item, pos);
    }

    /**
     * EventBus delivers this on the main thread, so reloadPayments and the view changes it
     * triggers run there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onPaymentEvent(PaymentEvent event) {
        // The base handling runs first; the list is reloaded only when the event asks for it.
        super.onPaymentEvent(event);

        if (event.isReloadRequired()) {
            reloadPayments();
        }
    }

    /**
     * Shows the loading view whatever the flag says; LoadPaymentsTask calls this from onPreExecute
     * with false.
     */
    @Override
    public void setLoading(boolean loading) {
        showState(0);
    }

    @Override
    public void onDataLoaded(Object data) {
        // The cast is unchecked; LoadPaymentsTask passes only a non-null ArrayList of Payment
        // here.
        onPaymentsLoaded((ArrayList<Payment>) data);
    }

    /**
     * With failed true the title reads as a general error. With false it reads as an empty list.
     * An empty or null result from onPaymentsLoaded uses false.
     */
    @Override
    public void onLoadError(boolean failed) {
        errorTitleView.setText(failed ? R.string.error : R.string.payments_empty);
        showState(2);
    }

    /**
     * A non-empty list is diffed into the adapter with Payment.DIFF, with move detection off, and
     * the list view is shown. An empty or null list shows the empty-list error view instead.
     */
    public void onPaymentsLoaded(ArrayList<Payment> payments) {
        if (!AppUtils.isCollectionEmpty(payments)) {
            FastAdapterDiffUtil.set(paymentsAdapter, payments, Payment.DIFF, false);
            showState(1);
        } else {
            onLoadError(false);
        }
    }

    @Override
    public boolean itemTouchOnMove(int from, int to) {
        return false;
    }

    @Override
    public void itemTouchDropped(int from, int to) {
    }

    /**
     * The adapter position picks the payment. A left swipe delays it and a right swipe dismisses
     * it, offering undo in a snackbar. Any other direction only opens and closes the store and
     * redraws the row.
     */
    @Override
    public void itemSwiped(int position, int direction) {
        Payment payment = (Payment) paymentsAdapter.getAdapterItem(position);

        paymentStore.open();
        switch (direction) {
            case ItemTouchHelper.LEFT: // delay
                paymentStore.delayPayment(payment);
                break;

            case ItemTouchHelper.RIGHT: // dismiss
                paymentStore.dismissPayment(user, payment);
                // The snackbar is built as indefinite, then changed to a short duration before the
                // undo action is attached.
                Snackbar snackbar = AppUtils.showSnackbar(mRecyclerView, R.string.payments_dismissed, null, 1, Snackbar.LENGTH_INDEFINITE);
                if (snackbar != null) {
                    snackbar.setDuration(Snackbar.LENGTH_SHORT);
                    // Records the item count at swipe time so undoDismiss can tell whether the
                    // list changed size. For example, with 10 items the undo keeps 10 as its
                    // reference.
                    int lastPosition = paymentsAdapter.getItemCount();
                    snackbar.setAction(R.string.undo, (view -> undoDismiss(payment, lastPosition, position, view)));
                }
                break;
        }
        // Redraws the swiped row so it returns from its swiped-away position and shows the
        // payment's new state.
        paymentsAdapter.notifyItemChanged(position);
        paymentStore.close();
    }

    /**
     * Resets the payment in the store, then restores the row in place only when the item count
     * matches the one saved at swipe time. Example: 10 items at swipe and still 10 at undo swaps
     * in a fresh copy at the same position; 9 or 11 means the list changed, so the whole list is
     * reloaded. The store is closed in both branches before any reload starts.
     */
    private void undoDismiss(Payment payment, int lastPosition, int position, View view) {
        paymentStore.open();
        paymentStore.resetPayment(payment);

        if (lastPosition == paymentsAdapter.getItemCount()) {
            paymentsAdapter.getAdapterItems().remove(position);
            // The row is replaced with a copy read back from the store, so it shows the state
            // after the reset.
            Payment restoredPayment = paymentStore.getPaymentById(payment.getId());
            paymentsAdapter.getAdapterItems().add(position, restoredPayment);
            paymentsAdapter.notifyItemChanged(position);
            paymentStore.close();
        } else {
            paymentStore.close();
            reloadPayments();
        }
    }

    @Override
    public String getMenuTag() {
        return Config.paymentsKey;
    }

    private void reloadPayments() {
        // A new task is made on each reload because an AsyncTask instance can run only once.
        new LoadPaymentsTask(paymentStore, this).execute();
    }

    /**
     * Makes exactly one of list, error or progress view visible: 0 is loading, 1 is list, 2 is
     * error. Any other value changes nothing.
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
     * Reads every payment off the main thread and hands the result to the listener on the main
     * thread. A null result means the read failed, while an empty list goes on to onDataLoaded and
     * ends up as the empty-list view.
     */
    private static class LoadPaymentsTask extends AsyncTask<String, Void, ArrayList<Payment>> {
        /**
         * This is the activity's own store, so it is opened and closed here as well as by the
         * activity.
         */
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
            // The params are passed along but loadPayments ignores them.
            return loadPayments(params);
        }

        @Override
        protected void onPostExecute(final ArrayList<Payment> payments) {
            onPayments(payments);
        }

        /**
         * Any exception while reading is printed and turned into null, which onPayments reports as
         * a failed load.
         */
        protected ArrayList<Payment> loadPayments(String... params) {
            try {
                paymentStore.open();
                ArrayList<Payment> payments = paymentStore.getPayments();
                paymentStore.close();
                return payments;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        protected void onPayments(ArrayList<Payment> payments) {
            if (payments != null) {
                listener.onDataLoaded(payments);
            } else {
                listener.onLoadError(true);
            }
        }
    }

    /**
     * Keeps a payment if any of the account, formatted amount, readable timestamp, local id or
     * global id contains the filter text. For example, the filter 12 matches local id 112 and also
     * global id 1200.
     */
    private static boolean matchesFilter(Payment item, CharSequence filter) {
        return (StringUtils.contains(item.getToAccount(), filter) ||
                StringUtils.contains(item.getFormattedAmount(), filter) ||
                StringUtils.contains(item.getHumanReadableTimestamp(), filter) ||
                StringUtils.contains(String.valueOf(item.getId()), filter) ||
                StringUtils.contains(String.valueOf(item.getGlobalId()), filter));
    }
}
