/*
 * Shows a summary of payments not yet collected and lets the user confirm the collection.
 * loadCollectionInfo reads the uncollected Collection from PaymentDao, keeps it in the collection
 * field, and rebuilds the info container with one row per summary figure and per provider.
 * createInfoRow builds each of those rows. Confirming the dialog saves that same stored collection
 * on a background thread and opens the main screen. Payment events received while the fragment is
 * resumed rebuild the summary.
 */
package tm.alashow.ctkm.ui.fragment;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;

import app.settings.BaseFragment;

import tm.alashow.ctkm.Config;

import app.db.PaymentDao;
import app.db.ProviderDao;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rows.PaymentRow;

import tm.alashow.ctkm.model.Collection;
import tm.alashow.ctkm.model.PaymentEvent;
import tm.alashow.ctkm.saztoleg.R;
import tm.alashow.ctkm.ui.view.autofit.AutofitTextView;

import app.util.AppUtils;
import tm.alashow.ctkm.util.IntentManager;

public class CollectionFragment extends BaseFragment {
	
    @BindView(R.id.collect) View collectView;
    @BindView(R.id.info) ViewGroup collectInfoView;
    
    /**
     * Registered in onResume and unregistered in onPause, so onPaymentEvent only fires while the
     * fragment is visible.
     */
    private EventBus eventBus = EventBus.getDefault();
    private ProviderDao providerRepository;
    private PaymentDao collectionRepository;
    private Collection collection;
    
    // Negative row ids hold the negated string resource id of a summary row title
    private long totalRowId = -R.string.collection_total;
    private long netRowId = -R.string.collection_net;
    private long failedRowId = -R.string.collection_failed;
    private long cancelledRowId = -R.string.collection_cancelled;
    
	@Override
    protected int getLayoutResId() {
        return R.layout.fragment_collection;
    }
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }
    
    @Override
    public void onDestroy() {
        eventBus.unregister(this);
        super.onDestroy();
    }
    
    @Override
    public void onPause() {
        eventBus.unregister(this);
        super.onPause();
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaymentEvent(PaymentEvent event) {
        // Delivered on the main thread, so the views can be rebuilt directly. Events without the
        // payments-updated flag are ignored.
        if (event.isPaymentsUpdated()) {
            loadCollectionInfo();
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        eventBus.register(this);
    }
    
    /**
     * Inflates one row showing a title, a payment count and an amount. hasDivider reveals the
     * row's divider view.
     */
    private View createInfoRow(ProviderDao providerRepository, PaymentRow paymentRow,
            boolean hasDivider) {
        View info = getActivity().getLayoutInflater().inflate(R.layout.view_collection_info, null);
        AutofitTextView title = info.findViewById(R.id.title);
        TextView count = info.findViewById(R.id.count);
        TextView amount = info.findViewById(R.id.amount);
        // The total and net rows get the larger text sizes.
        boolean hasHighlightedRow = paymentRow.getRowId().longValue() == totalRowId
                || paymentRow.getRowId().longValue() == netRowId;
        int titleTextSizeRes = hasHighlightedRow ? R.dimen.text_xxlarge : R.dimen.text_larger;
        int valueTextSizeRes = hasHighlightedRow ? R.dimen.text_xlarge : R.dimen.text_large;
        // getDimension already returns pixels, so text is not scaled a second time.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(titleTextSizeRes));
        count.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(valueTextSizeRes));
        amount.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(valueTextSizeRes));
        // Summary rows use negative ids and take their title from a resource without touching the
        // repository, so they still work after providerRepository is closed. Positive ids are
        // provider global ids, looked up for a name. Example: netRowId is
        // -R.string.collection_net, and negating it gives that string resource back.
        if (0L > paymentRow.getRowId())
            title.setText((int) -paymentRow.getRowId().longValue());
        else 
            title.setText(providerRepository.findByGlobalId(paymentRow.getRowId().longValue()).getName());
        count.setText(getString(R.string.payment_d, paymentRow.getCount()));
        // Amounts are kept in hundredths and divided by 100 for display. For example, 12345 is
        // formatted as 123.45 by Config.amountFormat before going into the manat_s string.
        amount.setText(getString(R.string.manat_s,
                Config.amountFormat.format(paymentRow.getAmount().longValue() / 100D)));
        if (hasDivider)
            AppUtils.showView(info.findViewById(R.id.divider));
        return info;
    }
    
    private void initViews() {
        // Both DAOs are created once here and are then opened and closed around each use.
        collectionRepository = new PaymentDao(getActivity(), false);
        providerRepository = new ProviderDao(getActivity(), false);
        setupClickListeners();
        loadCollectionInfo();
    }
    
    private void setupClickListeners() {
        collectView.setOnClickListener(v -> {
            showConfirmDialog(v);
        });
    }
    
    private void submitCollection() {
        collectionRepository.open();
        // Saves the collection last loaded by loadCollectionInfo, not a fresh read.
        collectionRepository.saveCollection(collection);
        collectionRepository.close();
    }
        
    private void onCollectionConfirmed(MaterialDialog dialog, DialogAction which) {
        // The save runs off the main thread, and navigation does not wait for it to finish.
        new Thread(() -> submitCollection() ).start();
        IntentManager.from(getActivity()).openMain();
    }
    
    private void showConfirmDialog(View view) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.title(getString(R.string.confirm));
        builder.content(getString(R.string.collection_confirm));
        builder.positiveText(getString(R.string.yes));
        builder.negativeText(getString(R.string.no));
        builder.onPositive((dialog, which) -> {
            onCollectionConfirmed(dialog, which);
        });
        builder.show();
    }
    
    private void loadCollectionInfo() {
        // Clearing first keeps repeated reloads from stacking duplicate rows.
        collectInfoView.removeAllViews();
        collectionRepository.open();
        collection = collectionRepository.getUncollected();
        collectionRepository.close();
        // Copied into a list so the index of the last provider is known when deciding which row
        // gets the divider.
        ArrayList<Long> providerIds = new ArrayList<>();
        providerIds.addAll(collection.getProviderIds());
        // Every row is inserted at index 0, so the display order is the reverse of insertion. With
        // providers A then B, the container ends up as net, failed, cancelled, B, A, total from
        // top to bottom.
        collectInfoView.addView(createInfoRow(providerRepository, new PaymentRow(totalRowId,
                collection.getAmount(), collection.getCount()), true), 0,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Opened only for the provider loop, where positive ids need name lookups.
        providerRepository.open();
        for (int i = 0; i < providerIds.size(); i++) {
            Long providerId = providerIds.get(i);
            // The amount and count for each provider come from the two stats maps keyed by
            // provider id. Only the last provider in the list gets a divider.
            collectInfoView.addView(createInfoRow(providerRepository, new PaymentRow(providerId,
                    collection.getProviderStats().get(providerId),
                    collection.getProviderStatsCount().get(providerId)),
                    i == providerIds.size() - 1), 0,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        providerRepository.close();
        collectInfoView.addView(
                createInfoRow(providerRepository, new PaymentRow(Long.valueOf(cancelledRowId),
                        Long.valueOf(collection.getCancelledAmount()),
                        Long.valueOf(collection.getCancelledCount())), false),
                0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        collectInfoView.addView(
                createInfoRow(providerRepository, new PaymentRow(Long.valueOf(failedRowId),
                        Long.valueOf(collection.getFailedAmount()),
                        Long.valueOf(collection.getFailedCount())), false),
                0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        collectInfoView.addView(
                createInfoRow(providerRepository, new PaymentRow(Long.valueOf(netRowId),
                        Long.valueOf(collection.getNetAmount()),
                        Long.valueOf(collection.getNetCount())), false),
                0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Collecting is only possible when at least one uncollected payment exists.
        collectView.setEnabled(collection.getCount() > 0L);
    }
}
