/*
 * Holds the totals of one collection period, in hundredths: gross, failed and cancelled sums and
 * counts, plus summed amounts per provider. Jackson fills it from a server reply, or the long
 * constructor fills it from separate values, where the provider sums arrive as a JSON string.
 * update then overwrites the totals. The net figures subtract failed and cancelled from the gross
 * values.
 */
package tm.alashow.ctkm.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.type.TypeReference;
import com.google.firebase.crash.FirebaseCrash;

import java.io.IOException;
import java.util.HashMap;
import java.util.Set;

import tm.alashow.ctkm.Config;

import lombok.Getter;

import tm.alashow.ctkm.rest.ApiService;

import app.util.AppUtils;

/**
 * Lombok adds a getter for each field; getState below is written by hand to return int, so Lombok
 * does not add its own.
 */
@Getter @JsonIgnoreProperties(ignoreUnknown = true)
public class Collection {

    private long id;
    @JsonProperty("uuid") private String uuid;

    // Statistics
    @JsonProperty("amount") private long amount;
    @JsonProperty("failed_amount") private long failedAmount;
    @JsonProperty("cancelled_amount") private long cancelledAmount;
    @JsonProperty("count") private long count;
    @JsonProperty("failed_count") private long failedCount;
    @JsonProperty("cancelled_count") private long cancelledCount;

    @JsonProperty("timestamp") private long timestamp;
    private String beginTime, endTime;
    private long userId;
    private short state;
    /**
     * Summed payment amounts per provider id
     */
    @JsonProperty("provider_stats") private HashMap<Long, Long> providerStats = new HashMap<>();
    /**
     * Counts how many addProviderStat calls each provider id received; neither Jackson nor the
     * constructors fill it.
     */
    private HashMap<Long, Long> providerStatsCount = new HashMap<>();

    @JsonProperty("error") private Error error;

    public Collection() {
    }

    public Collection(long amount, long count, String endTime) {
        this.amount = amount;
        this.count = count;
        this.endTime = endTime;
    }

    public Collection(final long id, final String uuid, final long amount, final long failedAmount, final long cancelledAmount, final long count, final long failedCount, final long cancelledCount,
                      final String providerStats,
                      final long timestamp, final String beginTime, final String endTime, final long userId, final short state) {
        this.id = id;
        this.uuid = uuid;
        this.amount = amount;
        this.failedAmount = failedAmount;
        this.cancelledAmount = cancelledAmount;
        this.count = count;
        this.failedCount = failedCount;
        this.cancelledCount = cancelledCount;
        this.timestamp = timestamp;
        this.beginTime = beginTime;
        this.endTime = endTime;
        this.userId = userId;
        this.state = state;
        try {
            // On unreadable JSON the exception is reported, and providerStats keeps the empty map
            // it was initialised with.
            this.providerStats = ApiService.mapper.readValue(providerStats, new TypeReference<HashMap<Long, Long>>(){});
        } catch (IOException e) {
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    /**
     * Overwrites the totals and times but leaves id, uuid, timestamp, state and both provider maps
     * as they were.
     */
    public void update(final long amount, final long failedAmount, final long cancelledAmount, final long count, final long failedCount, final long cancelledCount,
                       final String beginTime, final String endTime, final long userId) {
        this.amount = amount;
        this.failedAmount = failedAmount;
        this.cancelledAmount = cancelledAmount;
        this.count = count;
        this.failedCount = failedCount;
        this.cancelledCount = cancelledCount;
        this.beginTime = beginTime;
        this.endTime = endTime;
        this.userId = userId;
    }

    public String getFormattedNetAmount() {
        // Example: amount 10000, failed 1500 and cancelled 500 give a net of 8000, which is passed
        // to Config.amountFormat as 80.0.
        return Config.amountFormat.format(this.getNetAmount() / 100D);
    }

    public long getNetAmount() {
        return this.getAmount() - this.getFailedAmount() - this.getCancelledAmount();
    }

    @SuppressWarnings("unused")
    public long getNetCount() {
        return this.getCount() - this.getFailedCount() - this.getCancelledCount();
    }

    public int getState() {
        return state;
    }

    public boolean hasFatalError() {
        // Only checks that an error with an id passing AppUtils.isNotEmpty is present; it does not
        // consult ApiHelper.isFatalError.
        return getError() != null && AppUtils.isNotEmpty(getError().getId());
    }

    public Set getProviderIds() {
        return getProviderStats().keySet();
    }

    /**
     * Adds amount to the provider's running sum and one to its count, and starts both when the id
     * is new; e.g. with sum 500 and count 1 for provider 7, adding 250 leaves 750 and 2.
     */
    public void addProviderStat(long providerId, long amount) {
        if (getProviderStats().containsKey(providerId)) {
            getProviderStats().put(providerId, getProviderStats().get(providerId) + amount);
        } else {
            getProviderStats().put(providerId, amount);
        }
        if (getProviderStatsCount().containsKey(providerId)) {
            getProviderStatsCount().put(providerId, getProviderStatsCount().get(providerId) + 1);
        } else {
            getProviderStatsCount().put(providerId, 1L);
        }
    }
}
