/*
 * Models one payment, both as the object Jackson reads from the server and as a swipeable row in a
 * FastAdapter list. Server errors drive its state. handleError delays and requeues the payment on
 * errors that can clear up, fails it on other errors and raises a notification. resetInvalidState
 * requeues a payment when the server reports a bad state. bindView draws the account, the
 * formatted amount and a state icon, and DIFF tells the adapter when a row must be redrawn,
 * judging by state and delay only.
 */
package tm.alashow.ctkm.model;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.mikepenz.fastadapter.commons.utils.DiffCallback;
import com.mikepenz.fastadapter.items.AbstractItem;
import com.mikepenz.fastadapter_extensions.swipe.ISwipeable;

import java.util.Calendar;
import java.util.List;

import tm.alashow.ctkm.Config;

import lombok.Getter;
import lombok.Setter;

import common.ResourcePair;

import tm.alashow.ctkm.data.Notifications;
import tm.alashow.ctkm.rest.ApiHelper;
import tm.alashow.ctkm.saztoleg.R;

import app.util.AppUtils;

@JsonIgnoreProperties(allowSetters = true, ignoreUnknown = true) @JsonSerialize @Getter
public class Payment extends AbstractItem implements ISwipeable {
    /**
     * Rows hold the same payment when their local ids match. Contents count as unchanged when
     * state and delayedUntil match, so a change to any other field alone does not redraw the row
     * through this callback.
     */
    public static DiffCallback<Payment> DIFF = new DiffCallback<Payment>() {
        @Override
        public boolean areItemsTheSame(Payment oldItem, Payment newItem) {
            return oldItem.getId() == newItem.getId();
        }

        @Override
        public boolean areContentsTheSame(Payment oldItem, Payment newItem) {
            return oldItem.getState() == newItem.getState() && oldItem.getDelayedUntil() == newItem.getDelayedUntil();
        }

        @Override
        public Object getChangePayload(Payment oldItem, int oldItemPosition, Payment newItem, int newItemPosition) {
            return newItem;
        }
    };

    /**
     * The JSON key local_id fills id, and the key id fills globalId, so the two names are swapped
     * between JSON and Java.
     */
    @JsonProperty("local_id") @Getter private long id;
    @JsonProperty("id") @Getter private long globalId;
    @JsonProperty("provider_id") private long providerId;
    @JsonProperty("account") @Getter private String toAccount;
    @JsonProperty("amount") private long amount;
    @JsonProperty("state") private short state;
    /**
     * Milliseconds, as read by getDelayedCalendar; any value above 0 marks the payment as delayed.
     */
    private long delayedUntil;
    @JsonProperty("error") private Error error;

    private long userId, dismissedBy;
    private boolean collected;
    @Setter private long timestamp;

    /**
     * Filled on the first getHumanReadableTimestamp call and reused afterwards, so a later
     * setTimestamp does not change it.
     */
    private String humanReadableTimestamp;

    public Payment() {
    }

    public Payment(final long id, final long globalId, final long providerId, final String toAccount, final long amount, final short state, final long delayedUntil, final String error, final long userId, final long dismissedBy, final boolean collected, final long timestamp) {
        this.id = id;
        this.globalId = globalId;
        this.providerId = providerId;
        this.toAccount = toAccount;
        this.amount = amount;
        this.state = state;
        this.delayedUntil = delayedUntil;
        this.userId = userId;
        this.dismissedBy = dismissedBy;
        this.collected = collected;
        this.timestamp = timestamp;
        // An Error is attached here even for a null error string, so getError is non-null and
        // hasFatalError depends on the id alone.
        this.setErrorId(error);
    }

    private void setErrorId(final String id) {
        this.setError(new Error(id));
    }

    public boolean hasFatalError() {
        return getError() != null && AppUtils.isNotEmpty(getError().getId());
    }

    public String getHumanReadableTimestamp() {
        if (humanReadableTimestamp == null) {
            humanReadableTimestamp =  AppUtils.formatTimestamp(this.getTimestamp());
        }
        return humanReadableTimestamp;
    }

    public boolean isProcessing() {
        // True for any state code from STATE_SUCCESS to STATE_DISMISSED, both ends included.
        return this.getState() >= ApiHelper.STATE_SUCCESS && this.getState() <= ApiHelper.STATE_DISMISSED;
    }

    public boolean isDelayed() {
        return getDelayedUntil() > 0;
    }

    public boolean isWaitingDelay() {
        return isDelayed() && this.getState() == ApiHelper.STATE_QUEUED;
    }

    public Payment setDelayedUntil(final long delayedUntil) {
        this.delayedUntil = delayedUntil;
        return this;
    }

    public Payment setDismissedBy(final long dismissedBy) {
        this.dismissedBy = dismissedBy;
        return this;
    }

    @SuppressWarnings("UnusedReturnValue")
    public Payment setError(final Error error) {
        this.error = error;
        return this;
    }

    public Payment setState(final short state) {
        this.state = state;
        return this;
    }

    /**
     * Handles delay logic based on server error
     * Errors that may clear up later delay the payment and reset it to the pending state,
     * other errors set state 4
     */
    public void handleError() {
        // handle error cases that require delaying
        if (!hasFatalError()) return;

        // Works on a local copy, so the replacement below does not change the stored error.
        Error error = getError();

        // replace errors that are not known with the generic unknown error
        if (!ApiHelper.isKnownError(error)) error = Error.of("unknown");

        switch (error.getId()) {
            case "payment.agent.balance":
            case "payment.subAgent.balance":
            case "payment.terminal.daily_limit":
            case "payment.terminal.balance":
            case "payment.provider.disabled":
            case "unknown":
                // Errors that can clear up make the payment wait for the default delay and go back
                // to queued. An id ApiHelper does not know also lands here as unknown, while the
                // stored error keeps its own id.
                setDelayedUntil(ApiHelper.getDefaultDelayDuration());
                setState(ApiHelper.STATE_QUEUED);
                break;
            case "payment.amount.min":
            case "payment.amount.max":
                // Amount-limit errors fail the payment and keep their error id.
                setState(ApiHelper.STATE_FAILED);
                break;
            default:
                // For a known id not listed above, the stored error becomes unknown and the
                // payment fails, while the notification below still gets the original id.
                setErrorId("unknown");
                setState(ApiHelper.STATE_FAILED);
        }

        // Notifies with the local error, which is the unknown error whenever the id was not known.
        Notifications.notifyError(error);
    }

    /**
     * Handles invalid state errors sent by server and resets payment to pending state
     */
    public void resetInvalidState() {
        if (!hasFatalError()) return;

        final String errorId = getError().getId();
        // Any other id leaves the state as it is, and in both cases the error stays set.
        switch (errorId) {
            case "state.notFound":
            case "state.invalid":
                setState(ApiHelper.STATE_QUEUED);
                break;
        }
    }

    @Override
    public ViewHolder getViewHolder(View v) {
        return new ViewHolder(v);
    }

    @Override
    public int getType() {
        // Resource id the adapter uses to tell this row type apart from others.
        return R.id.payment;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.row_payment;
    }

    @Override
    public void bindView(RecyclerView.ViewHolder holder, List list) {
        super.bindView(holder, list);

        final Payment item = this;
        final Resources resources = holder.itemView.getContext().getResources();
        ViewHolder h = (ViewHolder) holder;

        h.toAccount.setText(item.getToAccount());
        h.description.setText(resources.getString(R.string.manat_s, this.getFormattedAmount()));

        // The pair gives the icon's drawable resource first and its background colour resource
        // second, as chosen by ApiHelper for this payment.
        ResourcePair<Integer, Integer> pair = ApiHelper.getStateIcon(item);
        VectorDrawableCompat icon = VectorDrawableCompat.create(resources, pair.getFirst(), null);
        h.state.setImageDrawable(icon);
        h.state.setBackgroundColor(ResourcesCompat.getColor(resources, pair.getSecond(), null));
    }

    @Override
    public void unbindView(RecyclerView.ViewHolder holder) {
        super.unbindView(holder);

        ViewHolder h = (ViewHolder) holder;

        h.toAccount.setText(null);
        h.description.setText(null);
        // The background colour is left as set until the next bind overwrites it.
        h.state.setImageDrawable(null);
    }

    @Override
    public boolean isSwipeable() {
        // Only payments that are queued and have a pending delay can be swiped.
        return isWaitingDelay();
    }

    @Override
    public Payment withIsSwipeable(boolean swipeable) {
        // Swipeability follows the payment's state and cannot be set from outside.
        return this;
    }

    /**
     * ButterKnife.bind fills the three fields by view id, and fails when a row layout lacks one of
     * them.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.toAccount) TextView toAccount;
        @BindView(R.id.description) TextView description;
        @BindView(R.id.state) ImageView state;

        ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    public long getAmount() {
        return this.amount;
    }

    public String getFormattedAmount() {
        // The amount is in hundredths, so 12345 is passed to Config.amountFormat as 123.45.
        return Config.amountFormat.format(this.getAmount() / 100D);

    }

    public Calendar getDelayedCalendar() {
        final Calendar date = Calendar.getInstance();
        // With no delay set, a delayedUntil of 0 gives the epoch rather than null.
        date.setTimeInMillis(getDelayedUntil());
        return date;
    }
}
