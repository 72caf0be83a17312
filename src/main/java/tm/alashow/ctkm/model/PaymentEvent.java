package tm.alashow.ctkm.model;

/**
 * Posted on the event bus by the sync service when a balance or provider refresh starts or
 * finishes, and when the balance, the providers or the payments have changed.
 */
public class PaymentEvent {

    public enum Type {
        BALANCE_UPDATED,
        BALANCE_REFRESH_STARTED,
        BALANCE_REFRESH_FINISHED,
        PROVIDERS_REFRESH_STARTED,
        PROVIDERS_REFRESH_FINISHED,
        PROVIDERS_UPDATED,
        PAYMENTS_UPDATED
    }

    private Type type;

    public PaymentEvent(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    /**
     * Payment rows were written (sent, or their states changed).
     */
    public boolean isPaymentsUpdated() {
        return type == Type.PAYMENTS_UPDATED;
    }

    /**
     * A shown payments list is stale only when payment rows changed.
     */
    public boolean isReloadRequired() {
        return isPaymentsUpdated();
    }
}
