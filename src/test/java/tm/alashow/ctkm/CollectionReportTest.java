/*
 * Drives the collection and report screens under Robolectric and checks the rows they render and
 * what a confirmed collection stores. Each test registers a point and logs in a user, seeds
 * providers 7 and 8, then writes payments through pay. rows flattens a screen's container into
 * strings built the same way row builds them, so a whole screen compares as one list. Amounts go
 * in as cents and come out as manat text: 3050 gives 30.5 and 10000 gives 100.
 */
package tm.alashow.ctkm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import app.db.CollectionDao;
import app.db.PaymentDao;
import app.db.ProviderDao;
import tm.alashow.ctkm.model.Collection;
import tm.alashow.ctkm.model.Payment;
import tm.alashow.ctkm.saztoleg.R;
import tm.alashow.ctkm.ui.activity.CollectionActivity;
import tm.alashow.ctkm.ui.activity.MainActivity;
import tm.alashow.ctkm.ui.activity.ReportActivity;

/** Jobs 10 and 11: the collection screen and the report, with the sums they rest on (states 2..5, net). */
@RunWith(RobolectricTestRunner.class)
public class CollectionReportTest extends TestSupport {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * The expected per-provider rows use the names Water and Phone, which come from these rows.
     * Payments refer to a provider by its global id only.
     */
    private void seedProviders() {
        ProviderDao providers = new ProviderDao(app, true);
        for (Object[] provider : new Object[][] {{7L, "Water"}, {8L, "Phone"}}) {
            ContentValues values = new ContentValues();
            values.put("global_id", (Long) provider[0]);
            values.put("name", (String) provider[1]);
            providers.insert(values);
        }
        providers.close();
    }

    /**
     * createPayment fixes the provider, user 1, the account and the amount. The state and
     * timestamp are set afterwards and written back with updatePaymentFields, which puts the
     * payment in a chosen state and day. The returned payment keeps its id for later lookups.
     */
    private static Payment pay(PaymentDao dao, long provider, long amount, int state, long timestamp) {
        Payment payment = dao.createPayment(provider, 1, "65000000", amount);
        payment.setState((short) state);
        payment.setTimestamp(timestamp);
        dao.updatePaymentFields(payment, true);
        return payment;
    }

    private String row(int title, long count, String amount) {
        return row(app.getString(title), count, amount);
    }

    /**
     * Joins the title, the payment_d count text and the manat_s amount text with bars, exactly as
     * rows reads a rendered row back, so expected and shown rows compare as plain strings.
     */
    private String row(String title, long count, String amount) {
        return title + "|" + app.getString(R.string.payment_d, count) + "|" + app.getString(R.string.manat_s, amount);
    }

    /** The rows of the screen from the top: a header's text, or title|count|amount. */
    private static List<String> rows(ViewGroup group) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // A bare TextView child is a section header and adds its text alone; any other child
            // is a stats row whose title, count and amount views are joined with bars.
            rows.add(child instanceof TextView ? ((TextView) child).getText().toString()
                    : ((TextView) child.findViewById(R.id.title)).getText() + "|"
                    + ((TextView) child.findViewById(R.id.count)).getText() + "|"
                    + ((TextView) child.findViewById(R.id.amount)).getText());
        }
        return rows;
    }

    @Test
    public void collectionShowsUncollectedTotalsAndConfirmSavesThem() throws Exception {
        registerPoint();
        loginUser("collector", true, true);
        seedProviders();
        PaymentDao dao = new PaymentDao(app, true);
        long now = System.currentTimeMillis();
        // Worked sums: state 2 gives 10000+5000+3050 = 18050 (net 180.5); states 3 and 4 give
        // 2000+4000 = 6000 (failed 60); state 5 gives 7000 (cancelled 70). That is 31050 over 6
        // payments in total.
        pay(dao, 7, 10000, 2, now);
        pay(dao, 7, 5000, 2, now);
        pay(dao, 8, 3050, 2, now);
        pay(dao, 7, 2000, 3, now);
        pay(dao, 8, 4000, 4, now);
        pay(dao, 7, 7000, 5, now);
        // The state 1 payment is counted in none of the rows and must stay uncollected after
        // confirming.
        Payment accepted = pay(dao, 8, 9900, 1, now);
        dao.close();

        CollectionActivity activity = start(CollectionActivity.class);
        // Provider rows hold net payments only: Water is 10000+5000 = 150 and Phone is 3050 =
        // 30.5.
        assertEquals(Arrays.asList(row(R.string.collection_net, 3, "180.5"), row(R.string.collection_failed, 2, "60"),
                row(R.string.collection_cancelled, 1, "70"), row("Phone", 1, "30.5"), row("Water", 2, "150"),
                row(R.string.collection_total, 6, "310.5")), rows(activity.findViewById(R.id.info)));

        // Confirming goes through the positive button of the MaterialDialog that the collect
        // button opens. The screen then moves on to MainActivity.
        click(activity, R.id.collect);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertEquals(MainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        CollectionDao collections = new CollectionDao(app, true);
        // The collection is written in the background, so the test polls until one pending
        // collection exists.
        assertTrue(waitFor(() -> collections.findPending().size() == 1));
        Collection saved = (Collection) collections.findPending().get(0);
        collections.close();
        // The stored amount and count are totals (31050 and 6), with the failed and cancelled
        // parts kept beside them. A new collection has state 0.
        assertEquals(Arrays.asList(31050L, 6000L, 7000L, 6L, 2L, 1L, 0),
                Arrays.asList(saved.getAmount(), saved.getFailedAmount(), saved.getCancelledAmount(),
                        saved.getCount(), saved.getFailedCount(), saved.getCancelledCount(), saved.getState()));
        // Provider stats are net: provider 7's failed 2000 and cancelled 7000 are not part of its
        // 15000.
        assertEquals(Long.valueOf(15000), saved.getProviderStats().get(7L));
        assertEquals(Long.valueOf(3050), saved.getProviderStats().get(8L));

        // the collected payments are gone from the screen; the accepted one (state 1) stays uncollected
        dao.open();
        assertFalse(dao.getPaymentById(accepted.getId()).isCollected());
        dao.close();
        // Once the state 2 to 5 payments are collected, a fresh screen has its collect button
        // disabled.
        assertFalse(start(CollectionActivity.class).findViewById(R.id.collect).isEnabled());
    }

    /** On a dense screen, where a pixel size read as scaled points would come out larger. */
    @Test
    @Config(qualifiers = "xhdpi")
    public void reportShowsDaysAndACheckedCustomRangeWithItsCollections() throws Exception {
        registerPoint();
        loginUser("seller", true, false);
        seedProviders();
        PaymentDao dao = new PaymentDao(app, true);
        // Timeline: 10000 net at noon yesterday and 5000 failed now are collected together by
        // saveCollection. Then 2000 net now and 9000 cancelled ten days back stay uncollected.
        long now = System.currentTimeMillis();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        yesterday.set(Calendar.HOUR_OF_DAY, 12);
        pay(dao, 7, 10000, 2, yesterday.getTimeInMillis());
        pay(dao, 7, 5000, 3, now);
        dao.saveCollection(dao.getUncollected());
        pay(dao, 7, 2000, 2, now);
        pay(dao, 7, 9000, 5, now - 10 * 24 * 3600 * 1000L);
        dao.close();

        ReportActivity activity = start(ReportActivity.class);
        ViewGroup reports = activity.findViewById(R.id.reports);
        // Default sections: uncollected (2000 net plus 9000 cancelled, 110), today (2000 net plus
        // 5000 failed, 70) and yesterday (10000 net, 100). The ten-day-old payment shows only
        // among the uncollected. Collected payments still count in their days.
        List<String> defaults = Arrays.asList(
                app.getString(R.string.collection_title), row(R.string.collection_net, 1, "20"),
                row(R.string.collection_failed, 0, "0"), row(R.string.collection_cancelled, 1, "90"),
                row("Water", 1, "20"), row(R.string.collection_total, 2, "110"),
                app.getString(R.string.report_today), row(R.string.collection_net, 1, "20"),
                row(R.string.collection_failed, 1, "50"), row(R.string.collection_cancelled, 0, "0"),
                row("Water", 1, "20"), row(R.string.collection_total, 2, "70"),
                app.getString(R.string.report_yesterday), row(R.string.collection_net, 1, "100"),
                row(R.string.collection_failed, 0, "0"), row(R.string.collection_cancelled, 0, "0"),
                row("Water", 1, "100"), row(R.string.collection_total, 1, "100"));
        waitFor(() -> rows(reports).size() == defaults.size());
        assertEquals(defaults, rows(reports));
        float headerSize = app.getResources().getDimension(R.dimen.text_small);
        // The header's text size in pixels must equal the text_small dimension in pixels.
        assertEquals(headerSize, ((TextView) reports.getChildAt(0)).getTextSize(), 0.01);

        // an end before the start is refused
        String end = text(activity, R.id.end);
        click(activity, R.id.end);
        // Three days back lies before the shown start, so the pick is refused with a toast and the
        // end text stays unchanged.
        Calendar early = Calendar.getInstance();
        early.add(Calendar.DAY_OF_MONTH, -3);
        shadowOf((DatePickerDialog) ShadowDialog.getLatestDialog()).getOnDateSetListenerCallback()
                .onDateSet(null, early.get(Calendar.YEAR), early.get(Calendar.MONTH), early.get(Calendar.DAY_OF_MONTH));
        assertEquals(app.getString(R.string.report_error_range_less), latestToast());
        assertEquals(end, text(activity, R.id.end));

        // yesterday 00:00 to now: the three payments of that range and the collection made in it
        click(activity, R.id.start);
        // After the looper runs, a confirmed date opens a TimePickerDialog for the same field.
        // Picking 00:00 makes the start midnight yesterday.
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(0, 0);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        CollectionDao collections = new CollectionDao(app, true);
        String collectedAt = ((Collection) collections.findPending().get(0)).getEndTime();
        collections.close();
        // Range sums: net 10000+2000 = 120, failed 50, total 170 over 3 payments. The one
        // collection in the range is titled by its end time and shows 1 payment and 100, which is
        // its 15000 minus the failed 5000.
        List<String> custom = Arrays.asList(row(R.string.collection_net, 2, "120"),
                row(R.string.collection_failed, 1, "50"), row(R.string.collection_cancelled, 0, "0"),
                row("Water", 2, "120"), row(R.string.collection_total, 3, "170"),
                app.getString(R.string.collection_title), row(collectedAt, 1, "100"), row(R.string.total, 1, "100"));
        waitFor(() -> rows(reports).equals(custom));
        assertEquals(custom, rows(reports));
        assertEquals(headerSize, ((TextView) reports.getChildAt(5)).getTextSize(), 0.01);
        assertTrue(text(activity, R.id.start).endsWith(" 00:00"));

        // a second pick is taken too, and today is a start within the range
        click(activity, R.id.start);
        Calendar today = Calendar.getInstance();
        date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Today lies inside the range, so this second start pick is also accepted and leads on to
        // the time picker.
        date.updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
        // The start text now begins with today's date in dd/MM/yyyy, so the second pick replaced
        // the first.
        assertTrue(text(activity, R.id.start).startsWith(new SimpleDateFormat("dd/MM/yyyy").format(today.getTime())));
    }
}
