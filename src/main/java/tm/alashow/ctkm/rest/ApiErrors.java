/*
 * Lists the error id strings the server puts in a Result's error object, grouped by area:
 * authorization, registration, a disabled agent, sub-agent or terminal, payment limits, and
 * payment state lookups. ApiHelper keys its message and fatal-flag tables on these exact values,
 * so an id listed here but not mapped there gets only the generic unknown message.
 */
package tm.alashow.ctkm.rest;

public class ApiErrors {
  public static final String AUTHORIZATION = "authorization";

  public static final String UNKNOWN = "unknown";

  public static final String REGISTER_PASSWORD_EXPIRES = "register.password.expired";
  public static final String REGISTER_INVALID = "register.invalid";

  public static final String DISABLED_AGENT = "disabled.agent";
  public static final String DISABLED_SUB_AGENT = "disabled.subAgent";
  public static final String DISABLED_TERMINAL = "disabled.terminal";

  public static final String PAYMENT_AGENT_BALANCE = "payment.agent.balance";
  public static final String PAYMENT_SUBAGENT_BALANCE = "payment.subAgent.balance";
  public static final String PAYMENT_TERMINAL_BALANCE = "payment.terminal.balance";
  public static final String PAYMENT_TERMINAL_DAILY_LIMIT = "payment.terminal.daily_limit";
  public static final String PAYMENT_LOCAL_ID = "payment.localId";
  public static final String PAYMENT_PROVIDER_DISABLED = "payment.provider.disabled";
  public static final String PAYMENT_AMOUNT_MAX = "payment.amount.max";
  public static final String PAYMENT_AMOUNT_MIN = "payment.amount.min";

  public static final String STATE_NOT_FOUND = "state.notFound";
  public static final String STATE_INVALID = "state.invalid";
}
