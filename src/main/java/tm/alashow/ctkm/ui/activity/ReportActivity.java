package tm.alashow.ctkm.ui.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.content.res.ResourcesCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import app.db.CollectionDao;
import app.db.PaymentDao;
import app.db.ProviderDao;

import app.util.AppUtils;

import tm.alashow.ctkm.Config;

import rows.PaymentRow;

import tm.alashow.ctkm.model.Collection;
import tm.alashow.ctkm.saztoleg.R;
import tm.alashow.ctkm.ui.view.autofit.AutofitTextView;

/**
 * Report screen. By default it shows yesterday, today and all-time payment stats. A custom range
 * is picked through a chain of dialogs: start date, then start time, or end date, then end time.
 * Every step keeps the start at or before the end.
 */
public class ReportActivity extends BaseActivity {

    @BindView(R.id.reports)
    ViewGroup reportsViewGroup;
    @BindView(R.id.start)
    Button startDateView;
    @BindView(R.id.end)
    Button endDateView;

    /**
     * Used only to look up provider names for report rows. showReport opens it just around the
     * provider loop.
     */
    private ProviderDao providerDao;

    /**
     * startCalendar and endCalendar hold the custom range. The date and time listeners only store
     * a value that keeps startCalendar at or before endCalendar.
     */
    private Calendar startCalendar;
    private Calendar endCalendar;
    private DatePickerDialog currentDatePicker;
    private TimePickerDialog currentTimePicker;

    private DatePickerDialog.OnDateSetListener startDateListener;
    private DatePickerDialog.OnDateSetListener endDateListener;
    private TimePickerDialog.OnTimeSetListener startTimeListener;
    private TimePickerDialog.OnTimeSetListener endTimeListener;

    /**
     * 60 * 60 * 24 * 1000 = 86,400,000 ms. Subtracting it moves back a fixed 24 hours, not one
     * calendar day.
     */
    private long oneDayMillis = 60 * 60 * 24 * 1000;
    /**
     * Two-digit day and month, four-digit year, 24-hour clock. Locale.ENGLISH keeps the output
     * independent of the device locale.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.ENGLISH);
    /**
     * Parity counters. Every call to a date listener increments its counter. Before Lollipop, where
     * the listener is called twice per pick, only calls with an even count before the increment
     * (0, 2, 4, ...) are handled.
     */
    private int startPickCount = 0;
    private int endPickCount = 0;

    // some id's for internal use (negated string resource ids)
    private long totalRowId = -R.string.collection_total;
    /**
     * These must stay negative and their negation must fit in an int. createReportRow treats any
     * key below zero as a resource id and sets -key as the title. The total and net
     * rows get the larger text sizes.
     */
    private long netRowId = -R.string.collection_net;
    private long failedRowId = -R.string.collection_failed;
    private long cancelledRowId = -R.string.collection_cancelled;

    @Override
    protected boolean requiresAdmin() {
        return false;
    }

    /**
     * The calendars must exist before loadDefaultReports, which replaces startCalendar and formats
     * both. The listeners are assigned before the buttons can open a picker.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);

        providerDao = new ProviderDao(getBaseActivity(), false);
        startCalendar = Calendar.getInstance();
        endCalendar = Calendar.getInstance();

        // show reports
        loadDefaultReports();

        startDateListener = (view, year, monthOfYear, dayOfMonth) -> onStartDateSet(view, year, monthOfYear, dayOfMonth);
        endDateListener = (view, year, monthOfYear, dayOfMonth) -> onEndDateSet(view, year, monthOfYear, dayOfMonth);

        startTimeListener = (view, hourOfDay, minute) -> onStartTimeSet(view, hourOfDay, minute);
        endTimeListener = (view, hourOfDay, minute) -> onEndTimeSet(view, hourOfDay, minute);

        startDateView.setOnClickListener(view -> onStartDateClick(view));
        endDateView.setOnClickListener(view -> onEndDateClick(view));
    }

    private void onStartDateSet(final DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
        // workaround for double calls
        if (startPickCount % 2 == 0 || AppUtils.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
            // The copy carries the stored start's hour, minute, second and millisecond. Only the
            // date is replaced, so the range check uses that time of day until the time picker
            // runs.
            Calendar calendar = (Calendar) startCalendar.clone();
            calendar.set(year, monthOfYear, dayOfMonth);
            // need to ensure that picked start date should be less than or equal to currently selected end date.

            if (calendar.getTimeInMillis() > endCalendar.getTimeInMillis()) {
                AppUtils.showToastResource(ReportActivity.this, R.string.report_error_range_more);
                // A rejected date reopens the picker on the stored start date. The counter below
                // still advances.
                showDatePicker(true);
            } else {
                startCalendar.setTimeInMillis(calendar.getTimeInMillis());
                updateStartDateView();
                showTimePicker(true);
            }
        }
        // Incremented whether or not the call was handled, so the parity alternates on every
        // callback.
        startPickCount++;
    }

    private void onEndDateSet(final DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
        // workaround for double calls
        if (endPickCount % 2 == 0 || AppUtils.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
            // The time of day is the current clock time until the end time picker runs.
            Calendar calendar = Calendar.getInstance();
            calendar.set(year, monthOfYear, dayOfMonth);
            // need to ensure that picked end date should be more than or equal to currently selected start date.
            if (startCalendar.getTimeInMillis() > calendar.getTimeInMillis()) {
                AppUtils.showToastResource(ReportActivity.this, R.string.report_error_range_less);
                showDatePicker(false);
            } else {
                endCalendar.setTimeInMillis(calendar.getTimeInMillis());
                updateEndDateView();
                showTimePicker(false);
            }
        }
        // Incremented on every call so the parity alternates.
        endPickCount++;
    }

    /**
     * startCalendar already holds the accepted date, so only the hour and minute change. Seconds
     * and milliseconds stay as they were when the date was picked. On success the custom range is
     * reloaded with a null header, which clears the screen, and with collections and the
     * empty-result message enabled.
     */
    private void onStartTimeSet(final TimePicker view, final int hourOfDay, final int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startCalendar.getTimeInMillis()); // use picked date as start
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        // final check, that picked start date and time are less than or equal to end datetime.
        if (calendar.getTimeInMillis() > endCalendar.getTimeInMillis()) {
            AppUtils.showToastResource(ReportActivity.this, R.string.report_error_range_more);
            showTimePicker(true);
        } else {
            startCalendar.setTimeInMillis(calendar.getTimeInMillis());
            updateStartDateView();
            loadReports(startCalendar.getTimeInMillis(), endCalendar.getTimeInMillis(), null, false, true, true);
        }
    }

    /**
     * Mirror of onStartTimeSet for the end of the range. It keeps the stored date and leftover
     * seconds and reloads the same way on success.
     */
    private void onEndTimeSet(final TimePicker view, final int hourOfDay, final int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(endCalendar.getTimeInMillis());
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        // final check, that picked end date and time are greater than or equal to start datetime.
        if (startCalendar.getTimeInMillis() > calendar.getTimeInMillis()) {
            AppUtils.showToastResource(ReportActivity.this, R.string.report_error_range_less);
            showTimePicker(false);
        } else {
            endCalendar.setTimeInMillis(calendar.getTimeInMillis());
            updateEndDateView();
            loadReports(startCalendar.getTimeInMillis(), endCalendar.getTimeInMillis(), null, false, true, true);
        }
    }

    private void onStartDateClick(final View view) {
        showDatePicker(true);
    }

    private void onEndDateClick(final View view) {
        showDatePicker(false);
    }

    /**
     * Builds one Collection for the range [params[0], params[1]] in milliseconds; both params are
     * required. The context is held weakly, and if it is gone the result is null, which showReport
     * treats as empty.
     */
    public static class CollectionLoaderTask extends AsyncTask<Long, Void, Collection> {

        private WeakReference contextRef;
        private CollectionCallback callback;
        private boolean showDetails;

        public CollectionLoaderTask(Context context, CollectionCallback callback, boolean showDetails) {
            this.contextRef = new WeakReference(context);
            this.callback = callback;
            this.showDetails = showDetails;
        }

        protected Collection loadCollection(Long... params) {
            if (contextRef.get() != null) {
                PaymentDao paymentDao = new PaymentDao((Context) contextRef.get(), true);
                Collection result = paymentDao.buildCollection(params[0], params[1], showDetails);
                // Closed right after building, so each task uses its own short-lived DAO.
                paymentDao.close();

                return result;
            } else {
                return null;
            }
        }

        /**
         * Runs on the UI thread from onPostExecute. The collection may be null.
         */
        protected void deliverCollection(Collection collection) {
            callback.onCollectionLoaded(collection);
        }

        @Override
        protected Collection doInBackground(Long... longs) {
            return loadCollection(longs);
        }

        @Override
        protected void onPostExecute(Collection result) {
            deliverCollection(result);
        }
    }

    public interface CollectionCallback {
        void onCollectionLoaded(Collection collection);
    }

    /**
     * Loads the collections whose times fall in [params[0], params[1]]. It returns null when the
     * context is gone, and showCollections then draws nothing.
     */
    public static class CollectionListLoaderTask extends AsyncTask<Long, Void, ArrayList> {

        private WeakReference contextRef;
        private CollectionListCallback callback;

        public CollectionListLoaderTask(Context context, CollectionListCallback callback) {
            this.contextRef = new WeakReference(context);
            this.callback = callback;
        }

        protected ArrayList loadCollections(Long... params) {
            if (contextRef.get() != null) {
                CollectionDao collectionDao = new CollectionDao((Context) contextRef.get(), true);
                ArrayList result = collectionDao.findByTimeRange(params[0], params[1]);
                collectionDao.close();

                return result;
            } else {
                return null;
            }
        }

        protected void deliverCollections(ArrayList collectionsList) {
            callback.onCollectionsLoaded(collectionsList);
        }

        @Override
        protected ArrayList doInBackground(Long... longs) {
            return loadCollections(longs);
        }

        @Override
        protected void onPostExecute(ArrayList result) {
            deliverCollections(result);
        }
    }

    public interface CollectionListCallback {
        void onCollectionsLoaded(ArrayList collectionsList);
    }

    /**
     * A null result or a count of zero draws nothing, with a snackbar only when showWhenEmpty is
     * set. A null header marks a custom range and clears the old rows first. Every row is inserted
     * at index 0, so from top to bottom the screen reads: header, net, failed, cancelled,
     * providers in reverse key order, total.
     */
    private void showReport(boolean showWhenEmpty, String header, Collection currentCollection) {
        if (currentCollection == null || currentCollection.getCount() <= 0) {
            if (showWhenEmpty) {
                AppUtils.makeErrorSnackbar(reportsViewGroup, R.string.report_error_empty);
            }

            return;
        }

        if (header == null) {
            reportsViewGroup.removeAllViews();
        }

        // show providers' payment stats
        ArrayList providerStatKeys = new ArrayList();
        providerStatKeys.addAll(currentCollection.getProviderIds());

        // add total view
        reportsViewGroup.addView(
                createReportRow(
                        providerDao,
                        new PaymentRow(totalRowId, currentCollection.getAmount(), currentCollection.getCount()),
                        true),
                0,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        );

        // Only provider rows look up names through the DAO. The fixed rows use negative keys and
        // never touch it.
        providerDao.open();
        for (int i = 0; i < providerStatKeys.size(); i++) {
            // The last key gets the divider, but index-0 inserts put it at the top of the provider
            // block, directly under the cancelled row.
            Long providerId = (Long) providerStatKeys.get(i);

            // add provider stat view
            reportsViewGroup.addView(
                    createReportRow(
                            providerDao,
                            new PaymentRow(providerId, currentCollection.getProviderStats().get(providerId), currentCollection.getProviderStatsCount().get(providerId)),
                            i == providerStatKeys.size() - 1 // draw divider for the last row
                    ),
                    0,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            );
        }
        providerDao.close();

        // add cancelled and failed views
        reportsViewGroup.addView(
                createReportRow(
                        providerDao,
                        new PaymentRow(cancelledRowId, currentCollection.getCancelledAmount(), currentCollection.getCancelledCount()),
                        false),
                0,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        );
        reportsViewGroup.addView(
                createReportRow(
                        providerDao,
                        new PaymentRow(failedRowId, currentCollection.getFailedAmount(), currentCollection.getFailedCount()),
                        false),
                0,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        );
        // add net view
        reportsViewGroup.addView(
                createReportRow(
                        providerDao,
                        new PaymentRow(netRowId, currentCollection.getNetAmount(), currentCollection.getNetCount()),
                        false),
                0,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        );

        if (header != null) {
            TextView headerText = new TextView(this);
            headerText.setText(header);
            headerText.setTextColor(getResources().getColor(R.color.primary));
            headerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_small));
            reportsViewGroup.addView(headerText, 0);
        }
    }

    /**
     * Null or empty input draws nothing. Unlike showReport, this appends below the existing rows:
     * a header, then each collection, then a synthetic total row.
     */
    private void showCollections(ArrayList collectionsList) {
        if (collectionsList == null || AppUtils.isCollectionEmpty(collectionsList)) {
            return;
        }

        // add collection list header
        if (collectionsList.size() > 0) {
            TextView headerText = new TextView(this);
            headerText.setText(getString(R.string.collection_title));
            headerText.setTextColor(getResources().getColor(R.color.primary));
            headerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_small));
            reportsViewGroup.addView(headerText);
        }

        // show collection times
        long totalAmount = 0;
        long totalCount = 0;
        // Walked backwards so the list's last element is drawn first.
        for (int i = collectionsList.size() - 1; i >= 0; i--) {
            Collection collection = (Collection) collectionsList.get(i);
            reportsViewGroup.addView(
                    createCollectionView(collection),
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            );

            // Sums of net values only, in the same units getNetAmount returns.
            totalAmount += collection.getNetAmount();
            totalCount += collection.getNetCount();
        }

        // display total collected
        reportsViewGroup.addView(
                createCollectionView(
                        new Collection(
                                totalAmount,
                                totalCount,
                                getString(R.string.total)
                        )
                ),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        );
    }

    /**
     * Create view for collection cycle
     *
     * @param collection {@link Collection} to display
     * @return created collection {@link View}
     */
    private View createCollectionView(Collection collection) {
        View view = getLayoutInflater().inflate(R.layout.view_collection_info, null);
        AutofitTextView title = view.findViewById(R.id.title);
        TextView count = view.findViewById(R.id.count);
        TextView amount = view.findViewById(R.id.amount);

        // adjust text sizes
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_large));
        amount.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_xlarge));

        title.setText(collection.getEndTime());
        count.setText(getString(R.string.payment_d, collection.getNetCount()));
        amount.setText(getString(R.string.manat_s, collection.getFormattedNetAmount()));

        // The total row is recognised only by its end-time text matching the localized "total"
        // string. It gets a divider and keeps the layout's default colours.
        if (collection.getEndTime().equals(getString(R.string.total))) {
            AppUtils.showView(view.findViewById(R.id.divider));
        } else {
            // State 1 is green; every other state is dark yellow.
            int backgroundColorId = collection.getState() == 1 ? R.color.green : R.color.dark_yellow;
            view.setBackgroundColor(ResourcesCompat.getColor(getResources(), backgroundColorId, null));

            // Opaque white, for contrast on the coloured background.
            title.setTextColor(Color.WHITE);
            count.setTextColor(Color.WHITE);
            amount.setTextColor(Color.WHITE);
        }

        return view;
    }

    /**
     * Create view row for showing payment stats.
     *
     * @param providerDao      {@link ProviderDao} for fetching provider.
     * @param paymentRow       {@link PaymentRow} that holds the stats
     * @param drawDivider      flag indicating if bottom divider should be shown
     * @return built report row view.
     */
    private View createReportRow(ProviderDao providerDao, PaymentRow paymentRow, boolean drawDivider) {
        View view = getBaseActivity().getLayoutInflater().inflate(R.layout.view_collection_info, null);
        AutofitTextView title = view.findViewById(R.id.title);
        TextView count = view.findViewById(R.id.count);
        TextView amount = view.findViewById(R.id.amount);

        // if current paymentRow is total or net, then display larger
        boolean shouldDisplayBigger = paymentRow.getRowId() == totalRowId || paymentRow.getRowId() == netRowId;
        int titleTextSize = shouldDisplayBigger ? R.dimen.text_xxlarge : R.dimen.text_larger;
        int infoTextSize = shouldDisplayBigger ? R.dimen.text_xlarge : R.dimen.text_large;

        // adjust text sizes
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(titleTextSize));
        count.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(infoTextSize));
        amount.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(infoTextSize));

        // if key is a negative constant, it's not a provider id, and need to resolve key from string resource
        if (0L > paymentRow.getRowId()) {
            title.setText((int) -paymentRow.getRowId().longValue());
        } else {
            // Needs the DAO open; showReport opens it around the provider rows.
            title.setText(providerDao.findByGlobalId(paymentRow.getRowId().longValue()).getName());
        }

        // set payment stat count
        count.setText(getString(R.string.payment_d, paymentRow.getCount()));

        // set payment stat amount
        amount.setText(getString(R.string.manat_s, Config.amountFormat.format(paymentRow.getAmount().longValue() / 100D)));

        // draw divider if flag is set
        if (drawDivider) {
            AppUtils.showView(view.findViewById(R.id.divider));
        }

        return view;
    }

    /**
     * Load default reports including, yesterday, today, and collections.
     */
    private void loadDefaultReports() {
        // get some calenders for today start, end and yesterday start, end respectively.
        Calendar todayStartCal = Calendar.getInstance();
        Calendar todayEndCal = Calendar.getInstance();
        todayStartCal.set(Calendar.HOUR_OF_DAY, 0);
        todayStartCal.set(Calendar.MINUTE, 0);

        Calendar yesterdayStartCal = Calendar.getInstance();
        Calendar yesterdayEndCal = Calendar.getInstance();
        yesterdayStartCal.setTimeInMillis(yesterdayStartCal.getTimeInMillis() - (oneDayMillis)); // set calendar to yesterday date
        yesterdayStartCal.set(Calendar.HOUR_OF_DAY, 0);
        yesterdayStartCal.set(Calendar.MINUTE, 0);
        // Derived from todayStartCal, so it lands on the previous day at 23:59 with the same
        // leftover seconds.
        yesterdayEndCal.setTimeInMillis(todayStartCal.getTimeInMillis() - (oneDayMillis));
        yesterdayEndCal.set(Calendar.HOUR_OF_DAY, 23);
        yesterdayEndCal.set(Calendar.MINUTE, 59);

        // start async collection stats builders.
        loadReports(yesterdayStartCal.getTimeInMillis(), yesterdayEndCal.getTimeInMillis(), getString(R.string.report_yesterday), false, false, false);
        loadReports(todayStartCal.getTimeInMillis(), todayEndCal.getTimeInMillis(), getString(R.string.report_today), false, false, false);
        // All-time stats, from epoch 0 to now, and the only call with showDetails set. No default
        // call loads the collection list.
        loadReports(0, Calendar.getInstance().getTimeInMillis(), getString(R.string.collection_title), true, false, false);

        // use yesterday's start as the current report start.
        startCalendar = yesterdayStartCal;
        // endCalendar is already set to today when it was first initialized

        // update date views
        updateStartDateView();
        updateEndDateView();
    }

    /**
     * The report task is queued before the collection-list task. On the serial executor its
     * removeAllViews runs before the list is appended.
     */
    private void loadReports(long startTime, long endTime, String header, boolean showDetails, boolean loadCollections, boolean showWhenEmpty) {
        new CollectionLoaderTask(this, collection -> showReport(showWhenEmpty, header, collection), showDetails).execute(startTime, endTime);

        if (loadCollections) {
            new CollectionListLoaderTask(this, collectionsList -> showCollections(collectionsList)).execute(startTime, endTime);
        }
    }

    private void updateEndDateView() {
        endDateView.setText(dateFormat.format(endCalendar.getTime()));
    }

    private void updateStartDateView() {
        startDateView.setText(dateFormat.format(startCalendar.getTime()));
    }

    /**
     * Show {@link DatePickerDialog} for the start or the end date.
     */
    private void showDatePicker(boolean isStartDate) {
        if (isStartDate) {
            currentDatePicker = new DatePickerDialog(ReportActivity.this, startDateListener, startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH), startCalendar.get(Calendar.DAY_OF_MONTH));
            if (AppUtils.isSdkAtLeast(Build.VERSION_CODES.HONEYCOMB)) {
                currentDatePicker.getDatePicker().setMaxDate(endCalendar.getTimeInMillis());
            }
        } else {
            currentDatePicker = new DatePickerDialog(ReportActivity.this, endDateListener, endCalendar.get(Calendar.YEAR), endCalendar.get(Calendar.MONTH), endCalendar.get(Calendar.DAY_OF_MONTH));
            if (AppUtils.isSdkAtLeast(Build.VERSION_CODES.HONEYCOMB)) {
                currentDatePicker.getDatePicker().setMinDate(startCalendar.getTimeInMillis());
            }
        }
        currentDatePicker.show();
    }

    private void showTimePicker(boolean isStartTime) {
        if (isStartTime) {
            // The time picker runs in 24-hour mode and opens on the stored hour and minute.
            currentTimePicker = new TimePickerDialog(ReportActivity.this, startTimeListener, startCalendar.get(Calendar.HOUR_OF_DAY), startCalendar.get(Calendar.MINUTE), true);
        } else {
            currentTimePicker = new TimePickerDialog(ReportActivity.this, endTimeListener, endCalendar.get(Calendar.HOUR_OF_DAY), endCalendar.get(Calendar.MINUTE), true);
        }
        currentTimePicker.show();
    }

    @Override
    public String getMenuTag() {
        return Config.reportKey;
    }

    @Override
    protected int getTitleRes() {
        return R.string.report_title;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_report;
    }

    @Override
    protected Boolean isBackNavigation() {
        return true;
    }
}
