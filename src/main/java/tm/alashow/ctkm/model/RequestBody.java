/*
 * Builds the JSON bodies sent to the server. Each factory or one-argument constructor fills
 * exactly one field and leaves the rest null, so one class can carry payments, payment ids,
 * collections or stats.
 */
package tm.alashow.ctkm.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class RequestBody {
  @JsonProperty("payments")
  public ArrayList<Payment> payments;

  @JsonProperty("collections")
  public ArrayList<Collection> collections;

  @JsonProperty("states")
  public ArrayList<Long> states;

  @JsonProperty("stats")
  public Stats stats;

  public RequestBody() {

  }

  public static RequestBody fromPayments(ArrayList payments) {
    RequestBody body = new RequestBody();
    body.payments = payments;
    return body;
  }

  /**
   * Sends only ids: each Payment adds its getId() to states in list order. The raw list is cast,
   * so a non-Payment element throws ClassCastException.
   */
  public static RequestBody fromPaymentIds(ArrayList payments) {
    RequestBody body = new RequestBody();
    body.states = new ArrayList<>();
    for (Payment payment : (ArrayList<Payment>) payments)
      body.states.add(payment.getId());
    return body;
  }

  public RequestBody(ArrayList collections) {
    this.collections = collections;
  }

  public RequestBody(Stats stats) {
    this.stats = stats;
  }
}
