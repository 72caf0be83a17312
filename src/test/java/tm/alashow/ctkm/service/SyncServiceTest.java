/*
 * Tests SyncService against the local payment server that TestApp starts, plus the Payment error
 * rules and ApiHelper's error maps the sync uses. Before each test a point is registered, the
 * admin logs in, an Events collector joins the default EventBus and the service is created.
 * Actions run by calling onHandleIntent directly. Network work runs on real threads, so results
 * are polled with waitFor against the database (read through short-lived DAOs), Hoard values and
 * the counted event types.
 */
package tm.alashow.ctkm.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.db.CollectionDao;
import app.db.MainDbHelper;
import app.db.PaymentDao;
import app.db.ProviderDao;
import tm.alashow.ctkm.App;
import tm.alashow.ctkm.TestSupport;
import tm.alashow.ctkm.data.Hoard;
import tm.alashow.ctkm.data.Notifications;
import tm.alashow.ctkm.model.Collection;
import tm.alashow.ctkm.model.Error;
import tm.alashow.ctkm.model.Payment;
import tm.alashow.ctkm.model.PaymentEvent;
import tm.alashow.ctkm.model.Provider;
import tm.alashow.ctkm.model.Stats;
import tm.alashow.ctkm.rest.ApiHelper;
import tm.alashow.ctkm.saztoleg.R;
import tm.alashow.ctkm.ui.activity.MainActivity;

/** Job 8, the sync service against the payment-server stand-in, and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest extends TestSupport {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A new collector per test instance, registered again in each setup because TestSupport clears
     * the default EventBus after every test.
     */
    private final Events events = new Events();
    private SyncService service;

    /** Collects the sync's events from any thread. */
    public static class Events {
        /**
         * A CopyOnWriteArrayList, because events can be posted from network threads while the test
         * thread counts them.
         */
        final List<PaymentEvent.Type> types = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onEvent(PaymentEvent event) {
            types.add(event.getType());
        }

        int count(PaymentEvent.Type type) {
            return Collections.frequency(types, type);
        }
    }

    @Before
    public void setUpService() throws Exception {
        registerPoint();
        loginAdmin();
        EventBus.getDefault().register(events);
        service = Robolectric.setupService(SyncService.class);
    }

    /**
     * Calls onHandleIntent on the test thread with only an action set, so no service start goes
     * through Robolectric.
     */
    private void run(String action) {
        service.onHandleIntent(new Intent(app, SyncService.class).setAction(action));
    }

    /**
     * Stores a payment with user 0 and the number "61234567", and returns its local id. The tests
     * below read it back in state 0 until the sync acts.
     */
    private long queue(long providerId, long amount) {
        PaymentDao dao = new PaymentDao(app, true);
        long id = dao.createPayment(providerId, 0, "61234567", amount).getId();
        dao.close();
        return id;
    }

    private Payment payment(long id) {
        PaymentDao dao = new PaymentDao(app, true);
        Payment payment = dao.getPaymentById(id);
        dao.close();
        return payment;
    }

    /**
     * Counts the collections that findPending still returns, that is, those not yet accepted by
     * the server.
     */
    private int pendingCollections() {
        CollectionDao dao = new CollectionDao(app, true);
        int count = dao.findPending().size();
        dao.close();
        return count;
    }

    /** The error notifications (App's start may add its update notifications) */
    private List<Notification> errorNotifications() {
        // Notifications are told apart by small icon, so the ones App posts at start with other
        // icons are left out.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()
                .stream().filter(n -> n.getSmallIcon().getResId() == R.drawable.ic_notification_error).toList();
    }

    private static String text(Notification notification) {
        // String.valueOf turns missing text into "null", so a comparison fails instead of
        // throwing.
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void alarmSyncSendsPaymentsAsksStatesSendsCollectionsAndStatsAndKeepsBalance() throws Exception {
        // Starting MainActivity schedules a repeating RTC_WAKEUP alarm every 10 minutes whose
        // PendingIntent targets SyncService. That saved intent is then handled directly, as the
        // alarm would.
        MainActivity main = start(MainActivity.class);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(10 * 60 * 1000L, alarm.interval);
        Intent sync = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(SyncService.class.getName(), sync.getComponent().getClassName());

        // Queues one payment of 1000 to provider 1 and one empty pending collection.
        long id = queue(1, 1000);
        CollectionDao collections = new CollectionDao(app, true);
        collections.insert(new Collection());
        collections.close();
        service.onHandleIntent(sync);

        // accepted (state 1, global id), then its state asked: success
        assertTrue(waitFor(() -> payment(id).getState() == 2));
        // A global id above 0 shows the server accepted the payment.
        assertTrue(payment(id).getGlobalId() > 0);
        assertTrue(waitFor(() -> pendingCollections() == 0));
        // stats are sent again once a state is definite
        assertTrue(waitFor(() -> new Stats(1000).getSignature().equals(Hoard.getStatsHash())));
        // 49000 is the 50000 the balance check reads in another test, less this payment's 1000.
        assertTrue(waitFor(() -> Hoard.getBalance() == 49000));
        assertTrue(events.count(PaymentEvent.Type.BALANCE_UPDATED) > 0);
        // the providers version in the extras refreshed the providers
        assertTrue(waitFor(() -> events.count(PaymentEvent.Type.PROVIDERS_UPDATED) == 1));
        ProviderDao providers = new ProviderDao(app, true);
        // The refresh leaves 4 visible providers and stores providers version 1.
        assertEquals(4, providers.getVisible().size());
        providers.close();
        assertEquals(1, Hoard.getProvidersVersion());
    }

    @Test
    public void serverErrorsDelayOrFailPaymentsAndRepeatedCollectionsCountAsSent() throws Exception {
        // Provider 4's payment is delayed rather than failed, while the amount of 50 fails with
        // payment.amount.min, state 4.
        long disabled = queue(4, 1000);
        long tooSmall = queue(1, 50);
        run(SyncService.ACTION_CHECK_PAYMENTS);
        assertTrue(waitFor(() -> payment(tooSmall).getState() == 4 && payment(disabled).isDelayed()));
        assertEquals("payment.amount.min", payment(tooSmall).getError().getId());
        assertEquals(0, payment(disabled).getState());
        // Delayed means state 0 with a delayedUntil in the future, so the payment is retried
        // later.
        assertTrue(payment(disabled).getDelayedUntil() > System.currentTimeMillis());

        CollectionDao collections = new CollectionDao(app, true);
        String uuid = collections.insert(new Collection()).getUuid();
        collections.close();
        run(SyncService.ACTION_SYNC);
        assertTrue(waitFor(() -> pendingCollections() == 0));
        // sent again: the server answers collection.duplicate
        ContentValues pending = new ContentValues();
        pending.put("state", 0);
        // Writes state 0 straight into the collections table by uuid, so the same collection is
        // pending again. The second sync still clears it.
        new MainDbHelper(app).getWritableDatabase().update("collections", pending, "uuid = ?", new String[]{uuid});
        assertEquals(1, pendingCollections());
        run(SyncService.ACTION_SYNC);
        assertTrue(waitFor(() -> pendingCollections() == 0));
    }

    @Test
    public void acceptedTimeSendsPaymentsWithTheServerTimeOrKeepsThemQueued() throws Exception {
        // commit() writes at once, so the service run that follows reads the setting.
        App.preferences.edit().putBoolean("payment_accepted_time", true).commit();
        // Truncated to whole seconds, because the stored time has second precision. For example,
        // 12345678 ms becomes 12345000.
        long before = System.currentTimeMillis() / 1000 * 1000;
        long id = queue(1, 1000);
        run(SyncService.ACTION_CHECK_PAYMENTS);
        assertTrue(waitFor(() -> payment(id).getGlobalId() > 0));
        long timestamp = payment(id).getTimestamp();
        // the stand-in's time in seconds, stored in milliseconds
        assertEquals(0, timestamp % 1000);
        assertTrue(timestamp >= before && timestamp <= System.currentTimeMillis());

        long queued = queue(1, 1000);
        // With the server stopped the server time cannot be read, so the payment stays queued,
        // state 0 with no global id, and the network-time toast appears.
        server.stop();
        run(SyncService.ACTION_CHECK_PAYMENTS);
        assertTrue(waitFor(() -> app.getString(R.string.error_notification_network_time).equals(latestToast())));
        assertEquals(0, payment(queued).getState());
        assertEquals(0, payment(queued).getGlobalId());
    }

    @Test
    public void balanceCheckAndNetworkErrorNotificationsWhenEnabled() throws Exception {
        Hoard.setProvidersVersion(1);
        // The permission is granted so error notifications can be posted at all.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        run(SyncService.ACTION_CHECK_BALANCE);
        assertTrue(waitFor(() -> Hoard.getBalance() == 50000));
        assertEquals(1, events.count(PaymentEvent.Type.BALANCE_UPDATED));

        server.stop();
        run(SyncService.ACTION_CHECK_BALANCE);
        // The failed check still finishes, making the second FINISHED event. No error notification
        // appears while network_notify is off.
        assertTrue(waitFor(() -> events.count(PaymentEvent.Type.BALANCE_REFRESH_FINISHED) == 2));
        assertTrue(errorNotifications().isEmpty());

        Hoard.putBoolean("network_notify", true);
        run(SyncService.ACTION_CHECK_BALANCE);
        assertTrue(waitFor(() -> !errorNotifications().isEmpty()));
        assertEquals(app.getString(R.string.error_notification_network), text(errorNotifications().get(0)));
        // The failed checks leave the stored balance at 50000.
        assertEquals(50000, Hoard.getBalance());
    }

    @Test
    public void providerRefreshHidesAllThenSavesByGlobalId() throws Exception {
        Hoard.setProvidersVersion(1);
        ProviderDao dao = new ProviderDao(app, true);
        Provider.Format format = new Provider.Format("", "", "[0-9]+", "", "");
        // Two local providers are stored, with global ids 1 and 99.
        dao.save(new Provider(0, 1, "Old name", 1, 2, "", format, false));
        dao.save(new Provider(0, 99, "Gone", 1, 2, "", format, false));
        dao.close();

        // The refresh hides every provider and then saves the server's list by global id. Id 1 is
        // renamed in place, so there is one visible row for it, and id 99, absent from the list,
        // stays hidden.
        run(SyncService.ACTION_REFRESH_PROVIDERS);
        assertTrue(waitFor(() -> events.count(PaymentEvent.Type.PROVIDERS_REFRESH_FINISHED) == 1));
        dao.open();
        ArrayList<Provider> visible = dao.getVisible();
        assertEquals(4, visible.size());
        assertEquals("Mobile phone", dao.findByGlobalId(1).getName());
        assertTrue(dao.findByGlobalId(99).isHidden());
        dao.close();
        assertEquals(1, Collections.frequency(visible.stream().map(Provider::getGlobalId).toList(), 1L));
    }

    @Test
    public void runningTasksAreDeferredAndPendingTasksRunOnce() throws Exception {
        Hoard.setProvidersVersion(1);
        // Marks BALANCE as running. The two requests then collapse into a single pending entry
        // instead of running.
        service.runningTasks.put(SyncService.SyncTask.BALANCE, null);
        run(SyncService.ACTION_CHECK_BALANCE);
        run(SyncService.ACTION_CHECK_BALANCE);
        assertEquals(Collections.singleton(SyncService.SyncTask.BALANCE), service.pendingTasks);
        // still running: stays deferred
        service.runPendingTasks();
        assertEquals(Collections.singleton(SyncService.SyncTask.BALANCE), service.pendingTasks);
        idle();
        assertEquals(0, events.count(PaymentEvent.Type.BALANCE_REFRESH_STARTED));

        // Once it is no longer running, the pending task runs exactly once: one STARTED, one
        // FINISHED, and nothing left running or pending.
        service.runningTasks.remove(SyncService.SyncTask.BALANCE);
        service.runPendingTasks();
        assertTrue(service.pendingTasks.isEmpty());
        assertTrue(waitFor(() -> events.count(PaymentEvent.Type.BALANCE_REFRESH_FINISHED) == 1));
        assertEquals(1, events.count(PaymentEvent.Type.BALANCE_REFRESH_STARTED));
        assertTrue(service.runningTasks.isEmpty());
    }

    private static Payment failed(String errorId) {
        // Builds a payment that reads state 1 and carries the given error id, as the checks below
        // show.
        return new Payment(1, 0, 1, "61234567", 1000, (short) 1, 0, errorId, 0, 0, false, 0);
    }

    @Test
    public void paymentErrorsDelayFailOrResetTheState() {
        long now = System.currentTimeMillis();
        // payment.terminal.balance returns the payment to state 0 with a delay in the future.
        Payment delayed = failed("payment.terminal.balance");
        delayed.handleError();
        assertEquals(0, delayed.getState());
        assertTrue(delayed.getDelayedUntil() > now);

        // payment.amount.max fails it, state 4, keeps the error and sets no delay.
        Payment tooBig = failed("payment.amount.max");
        tooBig.handleError();
        assertEquals(4, tooBig.getState());
        assertEquals("payment.amount.max", tooBig.getError().getId());
        assertFalse(tooBig.isDelayed());

        // known, without a case of its own: stored as unknown, failed
        Payment localId = failed("payment.localId");
        localId.handleError();
        assertEquals(4, localId.getState());
        assertEquals("unknown", localId.getError().getId());

        // an id nobody knows is handled as "unknown": delayed, with the unknown-error notification
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Payment strange = failed("no.such.error");
        strange.handleError();
        assertEquals(0, strange.getState());
        assertTrue(strange.isDelayed());
        Notifications.showPaymentNotifications(app);
        assertTrue(errorNotifications().stream().anyMatch(
                n -> app.getString(R.string.error_notification_payments_unknown).equals(text(n))));
        // shown once: a later call has no old errors to show again
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        Notifications.showPaymentNotifications(app);
        assertTrue(errorNotifications().isEmpty());

        // With no error, handleError leaves state 1. resetInvalidState only returns state.notFound
        // and state.invalid to state 0.
        Payment fine = failed(null);
        fine.handleError();
        fine.resetInvalidState();
        assertEquals(1, fine.getState());

        Payment notFound = failed("state.notFound");
        notFound.resetInvalidState();
        assertEquals(0, notFound.getState());
        Payment invalid = failed("state.invalid");
        invalid.resetInvalidState();
        assertEquals(0, invalid.getState());
        Payment other = failed("payment.amount.min");
        other.resetInvalidState();
        assertEquals(1, other.getState());
    }

    @Test
    public void apiHelperErrorMaps() {
        // Among the ids checked, only authorization and disabled.terminal are fatal.
        assertTrue(ApiHelper.isFatalError(Error.of("authorization")));
        assertTrue(ApiHelper.isFatalError(Error.of("disabled.terminal")));
        assertFalse(ApiHelper.isFatalError(Error.of("payment.amount.min")));
        assertFalse(ApiHelper.isFatalError(Error.of("no.such.error")));

        assertTrue(ApiHelper.isKnownError(Error.of("state.notFound")));
        assertFalse(ApiHelper.isKnownError(Error.of("no.such.error")));

        // getErrorMessage falls back to error_unknown for an unknown id.
        assertEquals(R.string.error_payments_amount_max, ApiHelper.getErrorMessage(Error.of("payment.amount.max")));
        assertEquals(R.string.register_error_invalid, ApiHelper.getErrorMessage(Error.of("register.invalid")));
        assertEquals(R.string.error_unknown, ApiHelper.getErrorMessage(Error.of("no.such.error")));

        // getErrorNotificationMessage also gives error_unknown for an id it has no notification
        // text for, such as payment.amount.min.
        assertEquals(R.string.error_notification_payments_terminal_limit_daily,
                ApiHelper.getErrorNotificationMessage(Error.of("payment.terminal.daily_limit")));
        assertEquals(R.string.error_notification_payments_unknown, ApiHelper.getErrorNotificationMessage(Error.of("unknown")));
        assertEquals(R.string.error_unknown, ApiHelper.getErrorNotificationMessage(Error.of("payment.amount.min")));
    }
}
