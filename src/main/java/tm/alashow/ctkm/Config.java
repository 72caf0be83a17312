/*
 * Holds app-wide settings as static fields: a money format, the two supported locales, string
 * keys, intent extra names and paging sizes. It also looks up the saved interface language,
 * falling back to the current locale when none was stored.
 */
package tm.alashow.ctkm;

import com.franmontiel.localechanger.LocaleChanger;
import com.tumblr.remember.Remember;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class Config {

    /**
     * The pattern keeps at most two fraction digits and drops trailing zeros, so 12.5 prints as
     * "12.5" and 3.456 as "3.46". The instance is one shared static object.
     */
    public static NumberFormat amountFormat = new DecimalFormat("##.##");

    //Localization
    public static final List<Locale> supportedLocales = Arrays.asList(new Locale("tk"), new Locale("ru"));

    public static String
            firstRunKey = "firstRun",
            registerKey = "register",
            logInKey = "logIn",
            logOutKey = "logOut",
            mainKey = "main",
            usersKey = "users",
            newUserKey = "new_user",
            userEditKey = "user_edit",
            settingsKey = "settings",
            paymentKey = "payment",
            paymentsKey = "payments",
            changePasswordKey = "change_password",
            collectionKey = "collection",
            reportKey = "report",
            balanceKey = "balance";

    /**
     * How long a payment waits before it is sent again after an error that may clear up.
     */
    public static final int DEFAULT_DELAY_MINUTES = 30;

    public static String
            callerNameExtra = "tm.mobile.payment.service.CALLER_NAME",
            adminPasswordTypeExtra = "tm.mobile.payment.ADMIN_PASSWORD_TYPE",
            adminPasswordExtra = "tm.mobile.payment.ADMIN_PASSWORD",
            userIdExtra = "tm.mobile.payment.USER_ID",
            providerExtra = "tm.mobile.payment.PROVIDER";

    /**
     * maxPageSize is the row limit PaymentsDataSource.getByStates passes to its query.
     */
    public static int
            defaultPageSize = 10,
            maxPageSize = 100;

    /**
     * Returns the value stored under "locale" with Remember. If nothing is stored, it returns the
     * language code of LocaleChanger's current locale.
     */
    public static String getLocaleLanguage() {
        return Remember.getString("locale", LocaleChanger.getLocale().getLanguage());
    }
}
