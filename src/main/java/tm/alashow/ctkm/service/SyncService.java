/*
 * Runs background sync jobs for payments, payment states, collections, providers, stats and
 * balance. Each intent action maps to a set of SyncTask values passed to scheduleTasks, which
 * starts each task whose request is not in flight and parks the rest in pendingTasks. A request in
 * flight is keyed in runningTasks by its task. When its callback finishes, it removes that key and
 * calls runPendingTasks, so parked tasks start once the conflicting request is done. Responses
 * flow through ResponseHandler subclasses into the DAOs, EventBus events and handleExtras, which
 * every success path calls to refresh the stored balance and provider version.
 */
package tm.alashow.ctkm.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

import app.db.CollectionDao;
import app.db.PaymentDao;
import app.db.ProviderDao;

import retrofit2.Call;
import retrofit2.Response;

import tm.alashow.ctkm.data.Hoard;
import tm.alashow.ctkm.model.Collection;
import tm.alashow.ctkm.model.Payment;
import tm.alashow.ctkm.model.PaymentEvent;
import tm.alashow.ctkm.model.Provider;
import tm.alashow.ctkm.model.RequestBody;
import tm.alashow.ctkm.model.Result;
import tm.alashow.ctkm.model.ResultData;
import tm.alashow.ctkm.model.Stats;
import tm.alashow.ctkm.rest.ApiHelper;
import tm.alashow.ctkm.rest.ApiService;
import tm.alashow.ctkm.rest.ResponseHandler;
import tm.alashow.ctkm.rest.Summon;
import tm.alashow.ctkm.saztoleg.R;

import app.util.AppUtils;
import tm.alashow.ctkm.util.Collections;

public class SyncService extends IntentService {

    /**
     * Shared with PaymentResultHandler, which also posts on it; all events go to the default bus,
     * so any subscriber registered there receives them.
     */
    EventBus eventBus = EventBus.getDefault();

    public static String ACTION_SYNC = "SERVICE_TASK_SYNC";
    public static String ACTION_CHECK_PAYMENTS = "SERVICE_TASK_CHECK_PAYMENTS";
    public static String ACTION_REFRESH_PROVIDERS = "SERVICE_TASK_REFRESH_PROVIDERS";
    public static String ACTION_CHECK_BALANCE = "SERVICE_TASK_CHECK_BALANCE";

    /**
     * Maps each task to its call in flight. It is synchronized because request callbacks write it
     * and scheduleTasks reads it, and scheduleTasks may run on a separate thread. Only tasks whose
     * callbacks put themselves here are ever treated as running.
     */
    Map<SyncTask, Call> runningTasks = java.util.Collections.synchronizedMap(new HashMap<>());
    /**
     * Holds tasks requested while already running, or queued by a response handler; as a set,
     * asking twice while running keeps one entry.
     */
    Set<SyncTask> pendingTasks = java.util.Collections.synchronizedSet(new HashSet<>());

    public enum SyncTask {
        PAYMENTS, STATES, PROVIDERS, COLLECTIONS, STATS, BALANCE
    }

    /**
     * The name given to IntentService is used for its worker thread.
     */
    public SyncService() {
        super("PaymentService");
    }


    /**
     * Fetches the balance. The result is applied only through handleExtras, and started/finished
     * events bracket the request for listeners.
     */
    private void syncBalance() {
        Call<Result> call = ApiService.getClient().balance();
        call.enqueue(new Summon() {
            @Override
            public void onStart() {
                runningTasks.put(SyncTask.BALANCE, call);
                eventBus.post(new PaymentEvent(PaymentEvent.Type.BALANCE_REFRESH_STARTED));
            }

            @Override
            public void onFinish() {
                runningTasks.remove(SyncTask.BALANCE);
                eventBus.post(new PaymentEvent(PaymentEvent.Type.BALANCE_REFRESH_FINISHED));
                runPendingTasks();
            }

            @Override
            public void onSuccess(Call call, Response response) {

                new ResponseHandler(SyncService.this, this, call, response) {
                    @Override
                    public void onSuccess(Result result) {
                        handleExtras(result);
                    }
                };
            }
        });
    }

    private void syncCollections() {
        // Opened, read and closed here, then reopened inside the response handler to mark
        // collections, so this instance is used after the method returns.
        CollectionDao collectionDao = new CollectionDao(this, true);
        ArrayList<Collection> collections = collectionDao.findPending();
        collectionDao.close();

        if (!AppUtils.isCollectionNotEmpty(collections)) {
            Logger.d("Was trying to sync collections, but there weren't any to sync.");
            return;
        }

        Logger.d("Sending %d collections", collections.size());
        RequestBody requestBody = new RequestBody(collections);
        Call<Result> call = ApiService.getClient().collections(requestBody);
        call.enqueue(new Summon() {
            @Override
            public void onStart() {
                runningTasks.put(SyncTask.COLLECTIONS, call);
            }

            @Override
            public void onFinish() {
                runningTasks.remove(SyncTask.COLLECTIONS);
                runPendingTasks();
            }

            @Override
            public void onSuccess(Call call, Response response) {
                new ResponseHandler(SyncService.this, this, call, response) {
                    @Override
                    public void onSuccess(Result result) {
                        ArrayList<Collection> collections = result.getData().getCollections();
                        collectionDao.open();
                        for (Collection collection : collections) {
                            // A collection is marked sent unless it has a fatal error, and an
                            // error whose id is collection.duplicate also counts as sent; any
                            // other fatal error leaves it unmarked.
                            if (!collection.hasFatalError() || collection.getError().matchesId("collection.duplicate")) {
                                collectionDao.markAsSent(collection.getUuid());
                            }
                        }
                        collectionDao.close();
                        handleExtras(result);
                    }
                };

            }
        });
    }

    void runPendingTasks() {
        if (!pendingTasks.isEmpty()) {
            // Takes a snapshot of the set and clears it before scheduling, because scheduleTasks
            // re-adds any task that is still running; clearing afterwards would drop those
            // re-added entries.
            SyncTask[] allTasks = pendingTasks.toArray(new SyncTask[pendingTasks.size()]);
            pendingTasks.clear();
            scheduleTasks(allTasks);
        }
    }

    /**
     * Every successful response carries extras. The balance is always overwritten, but
     * BALANCE_UPDATED is posted only when the value differs: old 500 and new 500 posts nothing,
     * while old 500 and new 450 posts once.
     */
    void handleExtras(Result result) {
        ResultData.Extras extras = result.getData().getExtras();
        long oldBalance = Hoard.getBalance();
        Hoard.setBalance(extras.getBalance());
        if (oldBalance != Hoard.getBalance()) {
            eventBus.post(new PaymentEvent(PaymentEvent.Type.BALANCE_UPDATED));
        }
        // A newer providers version is stored first, then providers are refreshed at once, or
        // parked in pendingTasks if a provider refresh is already running.
        if (Hoard.hasNewProviders(extras.getProvidersVersion())) {
            Hoard.setProvidersVersion(extras.getProvidersVersion());
            runTask(SyncTask.PROVIDERS);
        }
    }

    /**
     * A payment is ready when it is not delayed, or when its delay time is now or earlier. Delayed
     * until 10:00 with now at 09:59 makes after(now) true, so it waits; at exactly 10:00 after is
     * false and it is sent.
     */
    private static boolean isReadyToSend(Calendar now, Payment payment) {
        return !payment.isDelayed() || !payment.getDelayedCalendar().after(now);
    }

    /**
     * since is -1 on the first pass. With accepted time enabled, a second pass runs after the
     * epoch request with a real time, reading the queued payments from the database again.
     */
    private void sendPaymentsSince(long since) {
        PaymentDao paymentDao = new PaymentDao(this, true);
        ArrayList<Payment> payments = paymentDao.getPaymentsByState(new int[]{ApiHelper.STATE_QUEUED});
        paymentDao.close();

        // Filter out the payments that should be delayed
        Calendar now = Calendar.getInstance();
        payments = Collections.filter(payments,
                item -> isReadyToSend(now, item));

        if (AppUtils.isCollectionNotEmpty(payments)) {
            boolean acceptedTime = Hoard.getBoolean("payment_accepted_time", false);
            // the server time is fetched first, then the payments are sent with it
            if (acceptedTime && since == -1) {
                // The epoch call is not put into runningTasks, so PAYMENTS counts as running only
                // once PaymentCallback is built on the second pass.
                ApiService.getClientScalars().epoch().enqueue(new Summon() {
                    @Override
                    public void onSuccess(Object time) {
                        onEpochTime((Long) time);
                    }

                    public void onEpochTime(Long time) {
                        // The value is scaled by 1000 before use as since, so 1500 becomes
                        // 1500000. Because since is then not -1, this pass goes straight to
                        // sending.
                        sendPaymentsSince(time * 1000);
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        // On failure nothing is sent in this run; the payments keep their queued
                        // state in the database and only a toast is shown.
                        AppUtils.showToastResource(SyncService.this, R.string.error_notification_network_time);
                    }
                });
                return;
            }

            // With accepted time off, since may still be -1. PaymentCallback carries it, but
            // PaymentResultHandler applies it only when acceptedTime is true.
            Call<Result> paymentCall = ApiService.getClient().payment(RequestBody.fromPayments(payments));
            // paymentDao was closed above; PaymentResultHandler reopens it to write the results.
            paymentCall.enqueue(new PaymentCallback(this, paymentCall, paymentDao, acceptedTime, since));
        } else {
            Logger.d("Was trying to send queued payments, but there weren't any to send.");
        }
    }

    private void syncPayments() {
        sendPaymentsSince(-1);
    }

    private void syncProviders() {

        Call<Result> call = ApiService.getClient().providers();
        call.enqueue(new Summon() {
            @Override
            public void onStart() {
                runningTasks.put(SyncTask.PROVIDERS, call);
                eventBus.post(new PaymentEvent(PaymentEvent.Type.PROVIDERS_REFRESH_STARTED));
            }

            @Override
            public void onFinish() {
                runningTasks.remove(SyncTask.PROVIDERS);
                eventBus.post(new PaymentEvent(PaymentEvent.Type.PROVIDERS_REFRESH_FINISHED));
                runPendingTasks();
            }

            @Override
            public void onSuccess(Call call, Response response) {
                new ResponseHandler(SyncService.this, this, call, response) {
                    @Override
                    public void onSuccess(Result result) {
                        ArrayList<Provider> providers = result.getData().getProviders();
                        ProviderDao providerDao = new ProviderDao(SyncService.this, true);
                        // All stored providers are hidden first, and only those in the response
                        // are saved visible, so a provider missing from the latest list stays
                        // hidden.
                        providerDao.hideAll();
                        for (Provider provider : providers) {
                            provider.setHidden(false);
                            providerDao.save(provider);
                        }
                        providerDao.close();
                        eventBus.post(new PaymentEvent(PaymentEvent.Type.PROVIDERS_UPDATED));
                        handleExtras(result);
                    }
                };
            }
        });
    }

    private void runTask(SyncTask task) {
        SyncTask[] tasks = {task};
        scheduleTasks(tasks);
    }

    // only add the tasks that aren't already running
    private void scheduleTasks(SyncTask[] tasks) {
        final ArrayList<SyncTask> notRunningTasks = new ArrayList<>();
        for (SyncTask task : tasks) {
            // A task already in runningTasks is parked instead of started; it runs when that
            // request's onFinish calls runPendingTasks.
            if (runningTasks.containsKey(task)) {
                pendingTasks.add(task);
            } else {
                notRunningTasks.add(task);
            }
        }

        if (notRunningTasks.isEmpty()) {
            return;
        }

        Runnable runnable = () -> dispatchTasks(notRunningTasks);

        // Dispatching reads the database before enqueuing requests, so work begun on the main
        // thread is moved to a new thread. On any other thread, such as the IntentService worker,
        // it runs inline.
        Looper looper = Looper.myLooper();
        if (looper == Looper.getMainLooper()) {
            Logger.wtf("OH WTF! It's the main thread. Creating a new thread..");
            new Thread(runnable).start();
        } else {
            Logger.i("Phew, it's not on the main thread!");
            runnable.run();
        }

    }

    /**
     * Tasks start in the order given, but each sync method only enqueues its request, so the
     * requests can be in flight together.
     */
    private void dispatchTasks(ArrayList<SyncTask> tasks) {
        for (SyncTask task : tasks) {
            switch (task) {
                case BALANCE:
                    syncBalance();
                    break;
                case PAYMENTS:
                    syncPayments();
                    break;
                case STATES:
                    syncStates();
                    break;
                case COLLECTIONS:
                    syncCollections();
                    break;
                case PROVIDERS:
                    syncProviders();
                    break;
                case STATS:
                    syncStats();
                    break;
            }
        }
    }

    /**
     * Sends the ids of every payment stored as accepted and writes back the states the server
     * returns.
     */
    private void syncStates() {
        PaymentDao paymentDao = new PaymentDao(this, true);
        ArrayList<Payment> payments = paymentDao.getPaymentsByState(new int[]{ApiHelper.STATE_ACCEPTED});
        paymentDao.close();

        if (AppUtils.isCollectionNotEmpty(payments)) {
            Logger.d("Sending %d accepted payments", payments.size());
            Call<Result> call = ApiService.getClient().states(RequestBody.fromPaymentIds(payments));
            call.enqueue(new Summon() {
                @Override
                public void onStart() {
                    runningTasks.put(SyncTask.STATES, call);
                }

                @Override
                public void onFinish() {
                    runningTasks.remove(SyncTask.STATES);
                    runPendingTasks();
                }

                @Override
                public void onSuccess(Call call, Response response) {
                    new ResponseHandler(SyncService.this, this, call, response) {
                        @Override
                        public void onSuccess(Result result) {
                            ArrayList<Payment> payments = result.getData().getStates();
                            // Set when any returned payment reports processing. STATS is then
                            // parked in pendingTasks and starts on the next runPendingTasks call,
                            // such as the one in this callback's onFinish.
                            boolean definiteState = false;
                            paymentDao.open();
                            for (Payment payment : payments) {
                                // Each returned payment passes through resetInvalidState before it
                                // is written; the DAO is reopened here because it was closed after
                                // the initial read.
                                payment.resetInvalidState();
                                paymentDao.updatePayment(payment);
                                if (payment.isProcessing()) {
                                    definiteState = true;
                                }
                            }
                            paymentDao.close();
                            eventBus.post(new PaymentEvent(PaymentEvent.Type.PAYMENTS_UPDATED));
                            handleExtras(result);

                            if (definiteState) {
                                Logger.d("At least one of the payments state was definite, sending stats");
                                pendingTasks.add(SyncTask.STATS);
                            }
                        }
                    };
                }
            });
        } else {
            Logger.d("Was trying to send accepted payments, but there weren't any to send.");
        }
    }

    /**
     * Recomputes stats from the local payments and sends them only when they differ from the last
     * stats saved in Hoard.
     */
    private void syncStats() {
        PaymentDao paymentDao = new PaymentDao(this, true);
        Stats stats = paymentDao.getStats();
        paymentDao.close();

        if (Hoard.hasStatsChanged(stats)) {
            ApiService.getClient().stats(new RequestBody(stats)).enqueue(new Summon() {
                @Override
                public void onSuccess(Call call, Response response) {
                    new ResponseHandler(SyncService.this, this, call, response) {
                        @Override
                        public void onSuccess(Result result) {
                            // Stats are saved only after a successful response, so after a failed
                            // send the next call still compares against the older saved stats.
                            Hoard.setStats(stats);
                            handleExtras(result);
                        }
                    };
                }
            });
        } else {
            Logger.d("Was trying to send stats, but data didn't change since last time.");
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // Without an initialized app or auto-login, nothing is scheduled and the service stops
            // itself.
            if (!Hoard.isAppInitialized() || !Hoard.canAutoLogin(this)) {
                Logger.wtf("Service started when app is not initialized or logged");
                stopSelf();
                return;
            }

            if (intent != null) {
                final String action = intent.getAction();

                // A full sync schedules stats, payments, states and collections in that order; the
                // payment check is the payments and states subset.
                if (ACTION_SYNC.equals(action)) {
                    scheduleTasks(new SyncTask[]{SyncTask.STATS, SyncTask.PAYMENTS, SyncTask.STATES, SyncTask.COLLECTIONS});
                } else if (ACTION_CHECK_PAYMENTS.equals(action)) {
                    scheduleTasks(new SyncTask[]{SyncTask.PAYMENTS, SyncTask.STATES});
                } else if (ACTION_REFRESH_PROVIDERS.equals(action)) {
                    scheduleTasks(new SyncTask[]{SyncTask.PROVIDERS});
                } else if (ACTION_CHECK_BALANCE.equals(action)) {
                    scheduleTasks(new SyncTask[]{SyncTask.BALANCE});
                } else {
                    // An unknown or null action is only logged and schedules nothing.
                    Logger.e("Unknown service task: %s", action);
                }
            }
        } catch (Exception ex) {
            // Any exception while scheduling is printed and not rethrown, so handling of this
            // intent simply ends.
            ex.printStackTrace();
        }
    }
}
