/*
 * Lists visible providers and opens a new payment for the one tapped. Each resume registers for
 * payment events and reloads the list from ProviderDao. A swipe starts SyncService's provider
 * refresh, and the refresh events then drive the spinner and trigger reloads. An empty list swaps
 * the RecyclerView for the empty view.
 */
package tm.alashow.ctkm.ui.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import java.util.ArrayList;

import com.mikepenz.fastadapter.IAdapter;
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter;

import app.settings.BaseFragment;

import app.db.ProviderDao;

import tm.alashow.ctkm.ui.view.decor.SpacesItemDecoration;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tm.alashow.ctkm.model.PaymentEvent;
import tm.alashow.ctkm.model.Provider;
import tm.alashow.ctkm.saztoleg.R;
import tm.alashow.ctkm.service.SyncService;

import app.util.AppUtils;
import tm.alashow.ctkm.util.IntentManager;

public class ProviderListFragment extends BaseFragment {
    @BindView(R.id.recyclerView) RecyclerView mRecyclerView;
    
    @BindView(android.R.id.empty) View emptyView;
    
    @BindView(R.id.refresh) SwipeRefreshLayout refreshLayout;
    
    private FastItemAdapter adapter;
    
    /**
     * Replaced by every loadProviders call, so it holds the list last handed to the adapter.
     */
    private ArrayList providers = new ArrayList<>();
    
    private ProviderDao providerRepository;
    
    private EventBus eventBus = EventBus.getDefault();
    
    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_providers_list;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initComponents();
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
    
    /**
     * Runs on the main thread. The started and finished events toggle the spinner, and an update
     * reloads the list from the database.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaymentEvent(PaymentEvent event) {
        switch (event.getType()) {
        case PROVIDERS_REFRESH_STARTED:
            refreshLayout.setRefreshing(true);
            break;
        case PROVIDERS_UPDATED:
            loadProviders();
            break;
        case PROVIDERS_REFRESH_FINISHED:
            refreshLayout.setRefreshing(false);
            break;
        default:
            break;
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        eventBus.register(this);
        // Reloading on each resume picks up changes made while the fragment was paused, when no
        // events arrive.
        loadProviders();
    }
    
    private void initComponents() {
        adapter = new FastItemAdapter();
        providerRepository = new ProviderDao(getActivity(), false);
        setupRecyclerView();
    }
    
    private void setupRecyclerView() {
        adapter.withOnClickListener((v, adapter, provider, position) -> {
            // Returning true marks the click as handled after the payment screen for that provider
            // is opened.
            return onProviderSelected(v, adapter, (Provider) provider, position);
        });
        
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(5, 5));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(adapter);
        AppUtils.setRefreshColors(refreshLayout);
        refreshLayout.setOnRefreshListener(() -> {
            requestSync();
        });
    }
    
    private boolean onProviderSelected(View view, IAdapter adapter, Provider provider, int position) {
        IntentManager.from(getActivity()).openNewPayment(provider);
        return true;
    }
    
    private void stopRefreshing() {
        refreshLayout.setRefreshing(false);
    }
    
    private void requestSync() {
        IntentManager.from(getActivity()).startSyncService(SyncService.ACTION_REFRESH_PROVIDERS);
        // The spinner is turned off after ten seconds even if no finished event arrives.
        refreshLayout.postDelayed(() -> stopRefreshing(), 10000L);
    }
    
    private void loadProviders() {
        // open returns the DAO itself, so the query can be chained. The DAO is closed again before
        // the adapter is updated.
        providers = providerRepository.open().getVisible();
        providerRepository.close();
        adapter.set(providers);
        toggleEmptyView(AppUtils.isCollectionEmpty(providers));
    }
    
    /**
     * Exactly one of the list and the empty view is visible. The hidden one is set to GONE so it
     * takes no space.
     */
    private void toggleEmptyView(boolean show) {
        View from, to;
        if (show) {
            from = mRecyclerView;
            to = emptyView;
        } else {
            from = emptyView;
            to = mRecyclerView;
        }
        AppUtils.showView(to);
        AppUtils.hideViewGone(from);
    }
}
