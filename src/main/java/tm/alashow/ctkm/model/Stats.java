/*
 * Pairs a grand total for the stats call with a fixed client version tag, and can sign the pair
 * with an md5 hash.
 */
package tm.alashow.ctkm.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Locale;

import app.util.AppUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Stats {

  @JsonProperty("grand_total")
  private long grandTotal;

  @JsonProperty("client_version")
  private final String clientVersion = String.format(Locale.ROOT, "android-v%s", "1.2.5-13f2ac5");

  public Stats(long grandTotal) {
    this.grandTotal = grandTotal;
  }

  /**
   * Locale.ROOT keeps the digits ASCII whatever the device locale. A total of 1500 hashes the text
   * 1500, then a hyphen, then clientVersion.
   */
  public String getSignature() {
    return AppUtils.md5(String.format(Locale.ROOT, "%d-%s", grandTotal, clientVersion));
  }
}
