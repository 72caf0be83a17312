/*
 * Turns server error ids into string resources and decides how serious they are, and maps payment
 * state codes to icons, colours and localized labels. A static block fills two tables once:
 * errorIdMap pairs each known id with a message resource and a fatal flag, and
 * errorNotificationMap holds the few ids that also have notification text. The error checks look
 * up error.getId() in these tables and never modify them.
 */
package tm.alashow.ctkm.rest;

import android.content.res.Resources;

import java.util.Calendar;
import java.util.HashMap;

import tm.alashow.ctkm.Config;

import common.ResourcePair;

import app.db.UserRepository;

import retrofit2.Response;

import tm.alashow.ctkm.model.Payment;
import tm.alashow.ctkm.saztoleg.R;

import app.util.AppUtils;

public class ApiHelper {
  /**
   * Each value is a ResourcePair of a message string resource (first) and a fatal flag (second);
   * the getters cast them back to Integer and Boolean.
   */
  private static HashMap<String, ResourcePair> errorIdMap = new HashMap<>();
  private static HashMap<String, Integer> errorNotificationMap = new HashMap<>();

  static {
    // Only the four ids flagged true here, authorization and the three disabled ones, make
    // isFatalError return true.
    errorIdMap.put(ApiErrors.AUTHORIZATION, new ResourcePair(R.string.error_authorization, true));

    errorIdMap.put(ApiErrors.DISABLED_AGENT, new ResourcePair(R.string.error_disabled_agent, true));
    errorIdMap.put(ApiErrors.DISABLED_SUB_AGENT, new ResourcePair(R.string.error_disabled_subAgent, true));
    errorIdMap.put(ApiErrors.DISABLED_TERMINAL, new ResourcePair(R.string.error_disabled_terminal, true));

    errorIdMap.put(ApiErrors.REGISTER_INVALID, new ResourcePair(R.string.register_error_invalid, false));
    errorIdMap.put(ApiErrors.REGISTER_PASSWORD_EXPIRES, new ResourcePair(R.string.register_error_expired, false));

    errorIdMap.put(ApiErrors.PAYMENT_PROVIDER_DISABLED, new ResourcePair(R.string.error_payments_provider_disabled, false));
    errorIdMap.put(ApiErrors.PAYMENT_AGENT_BALANCE, new ResourcePair(R.string.error_payments_agent_balance, false));
    errorIdMap.put(ApiErrors.PAYMENT_SUBAGENT_BALANCE, new ResourcePair(R.string.error_payments_subAgent_balance, false));
    errorIdMap.put(ApiErrors.PAYMENT_TERMINAL_BALANCE, new ResourcePair(R.string.error_payments_terminal_balance, false));
    errorIdMap.put(ApiErrors.PAYMENT_TERMINAL_DAILY_LIMIT, new ResourcePair(R.string.error_payments_terminal_limit_daily, false));
    errorIdMap.put(ApiErrors.PAYMENT_LOCAL_ID, new ResourcePair(R.string.error_payments_localId, false));
    errorIdMap.put(ApiErrors.PAYMENT_AMOUNT_MIN, new ResourcePair(R.string.error_payments_amount_min, false));
    errorIdMap.put(ApiErrors.PAYMENT_AMOUNT_MAX, new ResourcePair(R.string.error_payments_amount_max, false));

    errorIdMap.put(ApiErrors.STATE_NOT_FOUND, new ResourcePair(R.string.error_state_notFound, false));
    errorIdMap.put(ApiErrors.STATE_INVALID, new ResourcePair(R.string.error_state_invalid, false));

    errorIdMap.put(ApiErrors.UNKNOWN, new ResourcePair(R.string.error_unknown, false));


    // Only these two ids have notification text; every other id, known or not, makes
    // isNotifiableError false.
    errorNotificationMap.put(ApiErrors.PAYMENT_TERMINAL_DAILY_LIMIT, R.string.error_notification_payments_terminal_limit_daily);
    errorNotificationMap.put(ApiErrors.UNKNOWN, R.string.error_notification_payments_unknown);
  }

  public static boolean isNotifiableError(tm.alashow.ctkm.model.Error error) {
    return errorNotificationMap.containsKey(error.getId());
  }

  public static boolean isFatalError(tm.alashow.ctkm.model.Error error) {
    // Unknown ids are never fatal, because isKnownError short-circuits before the map lookup and
    // so get never returns null here. A null id is simply not found, since HashMap accepts null
    // keys.
    return isKnownError(error) && (Boolean) errorIdMap.get(error.getId()).getSecond();
  }

  public static boolean isKnownError(tm.alashow.ctkm.model.Error error) {
    return errorIdMap.containsKey(error.getId());
  }

  public static int getErrorMessage(tm.alashow.ctkm.model.Error error) {
    // Falls back to error_unknown, so an unlisted id such as payment.other still gets a message.
    return !isKnownError(error) ? R.string.error_unknown : (Integer) errorIdMap.get(error.getId()).getFirst();
  }

  public static int getErrorNotificationMessage(tm.alashow.ctkm.model.Error error) {
    // The fallback is the plain error_unknown string, not a notification text.
    return !isNotifiableError(error) ? R.string.error_unknown : errorNotificationMap.get(error.getId());
  }

  public static boolean isSuccess(Response response) {
    // Needs both a 2xx status and a parsed body, so a 200 reply with no body counts as failure.
    return response.isSuccessful() && response.body() != null;
  }

  /**
   * Returns a point in time, not a length: now plus Config.DEFAULT_DELAY_MINUTES in epoch
   * milliseconds. With 15 minutes at 12:00, it gives the milliseconds for 12:15.
   */
  public static long getDefaultDelayDuration() {
    Calendar calendar = Calendar.getInstance();
    calendar.add(Calendar.MINUTE, Config.DEFAULT_DELAY_MINUTES);
    return calendar.getTimeInMillis();
  }


  /**
   * Payment state codes as returned by Payment.getState(); both switch methods below match on
   * these exact values.
   */
  public final static short STATE_QUEUED = 0;
  public final static short STATE_ACCEPTED = 1;
  public final static short STATE_SUCCESS = 2;
  public final static short STATE_REJECTED = 3;
  public final static short STATE_FAILED = 4;
  public final static short STATE_DISMISSED = 5;

  /**
   * Returns a ResourcePair of a drawable resource (first) and a colour resource (second).
   */
  public static ResourcePair getStateIcon(Payment payment) {
    final int RES_NOT_SET = 0;
    int color;
    int resId;
    switch (payment.getState()) {
      case STATE_QUEUED:
        resId = R.drawable.state_queued;
        // A queued payment shows yellow while it is delayed and silver otherwise.
        color = payment.isDelayed() ? R.color.dark_yellow : R.color.dark_silver;
        break;
      case STATE_ACCEPTED:
        resId = R.drawable.state_accepted;
        color = R.color.blue;
        break;
      case STATE_SUCCESS:
        resId = R.drawable.state_success;
        color = R.color.green;
        break;
      case STATE_REJECTED:
        resId = R.drawable.state_rejected;
        color = R.color.red;
        break;
      case STATE_FAILED:
        resId = R.drawable.state_failed;
        color = R.color.red;
        break;
      case STATE_DISMISSED:
        resId = R.drawable.state_dismissed;
        color = R.color.red;
        break;
      default:
        // An unlisted state code gets icon resource 0, meaning none, but still a red colour.
        resId = RES_NOT_SET;
        color = R.color.red;
    }
    return new ResourcePair(resId, color);
  }

  public static String getStateLocalized(Resources resources, UserRepository repository, Payment payment) {
    int resId;
    switch (payment.getState()) {
      case STATE_QUEUED:
        // A delayed queued payment gets a label with its delay end time formatted in, instead of
        // the plain queued text.
        if (payment.isDelayed()) {
          return resources.getString(R.string.payments_state_queued_delayed, AppUtils.formatTimestamp(payment.getDelayedUntil()));
        }
        resId = R.string.payments_state_queued;
        break;
      case ApiHelper.STATE_ACCEPTED:
        resId = R.string.payments_state_accepted;
        break;
      case ApiHelper.STATE_SUCCESS:
        resId = R.string.payments_state_success;
        break;
      case ApiHelper.STATE_REJECTED:
        resId = R.string.payments_state_rejected;
        break;
      case ApiHelper.STATE_FAILED:
        resId = R.string.payments_state_failed;
        break;
      case STATE_DISMISSED:
        // A dismissed payment's label names the user who dismissed it, looked up in the repository
        // by getDismissedBy().
        return resources.getString(R.string.payments_state_dismissed, repository.getUserName(payment.getDismissedBy()));
      default:
        // Unknown codes reuse the generic error text.
        resId = R.string.error_unknown;
    }
    return resources.getString(resId);
  }
}
