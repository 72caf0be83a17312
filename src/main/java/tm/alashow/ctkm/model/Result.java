/*
 * Top-level server reply with data, status and error; unknown JSON keys are skipped.
 * ResponseHandler reads isOk to choose between success and error handling.
 */
package tm.alashow.ctkm.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Result {
  @JsonProperty("data")
  private ResultData data;

  @JsonProperty("status")
  private String status;

  @JsonProperty("error")
  private Error error;

  public ResultData getData() {
    return data;
  }

  public Error getError() {
    return error;
  }

  public String getStatus() {
    return status;
  }

  public boolean hasError() {
    return getError() != null;
  }

  /**
   * A missing status counts as success; otherwise only the exact, case-sensitive "ok" passes, so
   * "OK" or "error" give false.
   */
  public boolean isOk() {
    return getStatus() == null || (getStatus() != null && getStatus().equals("ok"));
  }

}
