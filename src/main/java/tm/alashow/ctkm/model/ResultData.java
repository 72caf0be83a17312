/*
 * Holds the data part of a server reply, whichever keys it carries. Every list and nested object
 * starts non-null, so a reply that omits a key leaves an empty list or a zero-valued Ids or Extras
 * rather than null. Getters return the live lists as raw ArrayLists, so callers cast the elements
 * and any edit changes this object.
 */
package tm.alashow.ctkm.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.HashMap;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ResultData {
  @JsonProperty("token")
  private String authToken;

  @JsonProperty("ids")
  private Ids ids = new Ids();

  @JsonProperty("extras")
  private Extras extras = new Extras();

  @JsonProperty("providers")
  private ArrayList<Provider> providers = new ArrayList<>();

  @JsonProperty("payments")
  private ArrayList<Payment> payments = new ArrayList<>();

  /**
   * Unlike RequestBody.states, which sends ids, this key comes back as full Payment objects.
   */
  @JsonProperty("states")
  private ArrayList<Payment> states = new ArrayList<>();

  @JsonProperty("collections")
  private ArrayList<Collection> collections = new ArrayList<>();

  @JsonProperty("updates")
  private ArrayList<CheckUpdate.Update> updates = new ArrayList<>();


  private HashMap<String, Object> keyValues = new HashMap<>();

  public String getAuthToken() {
    return authToken;
  }

  public ArrayList getCollections() {
    return collections;
  }

  public Extras getExtras() {
    return extras;
  }

  public Ids getIds() {
    return ids;
  }

  public HashMap getKeyValues() {
    return keyValues;
  }

  public ArrayList getPayments() {
    return payments;
  }

  public ArrayList getProviders() {
    return providers;
  }

  public ArrayList getStates() {
    return states;
  }

  public ArrayList getUpdates() {
    return updates;
  }


  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class Ids {
    /**
     * Reads as 0 when the reply has no ids object or no local_id key, since Ids starts as a fresh
     * instance.
     */
    @JsonProperty("local_id")
    private long localId;

    public long getLocalId() {
      return localId;
    }
  }

  public static class Extras {
    @JsonProperty("balance")
    private long balance;

    /**
     * The providers key inside extras is read as a number, separate from the top-level providers
     * list.
     */
    @JsonProperty("providers")
    private long providersVersion;

    public long getBalance() {
      return balance;
    }

    public long getProvidersVersion() {
      return providersVersion;
    }
  }
}
