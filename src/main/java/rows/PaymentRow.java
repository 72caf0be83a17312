package rows;

/**
 * One stats row of the collection and report screens: a key with an amount (in cents) and a
 * count of payments. A negative key is a negated string resource id naming a summary row; any
 * other key is a provider's global id.
 */
public class PaymentRow {
    private final Long rowId;
    private final Long amount;
    private final Long count;

    public PaymentRow(Long rowId, Long amount, Long count) {
        this.rowId = rowId;
        this.amount = amount;
        this.count = count;
    }

    public Long getRowId() {
        return rowId;
    }

    public Long getAmount() {
        return amount;
    }

    public Long getCount() {
        return count;
    }
}
