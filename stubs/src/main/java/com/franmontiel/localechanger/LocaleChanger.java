/*
 * Stand-in for the com.franmontiel LocaleChanger library (not served by any registry here): keeps
 * the chosen locale among the supported ones, saved in its own SharedPreferences so that a new
 * process keeps it, and applies it to the default locale, the application's resources and the
 * base contexts of activities. Without a saved choice it takes the first supported locale whose
 * language the system uses, else the first supported locale.
 */
package com.franmontiel.localechanger;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.LocaleList;

import java.util.List;
import java.util.Locale;

public final class LocaleChanger {

    private static final String PREFS_NAME = "localechanger";
    private static final String KEY_LOCALE = "locale";

    private static Context appContext;
    private static List<Locale> supportedLocales;
    private static SharedPreferences preferences;
    private static Locale locale;

    private LocaleChanger() {
    }

    public static void initialize(Context context, List<Locale> supported) {
        appContext = context.getApplicationContext();
        supportedLocales = supported;
        preferences = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        String saved = preferences.getString(KEY_LOCALE, null);
        locale = saved == null ? null : findSupported(Locale.forLanguageTag(saved));
        if (locale == null) {
            locale = systemMatch();
        }
        apply();
    }

    /**
     * Throws IllegalArgumentException for a locale that is not among the supported ones.
     */
    public static void setLocale(Locale newLocale) {
        Locale supported = findSupported(newLocale);
        if (supported == null) {
            throw new IllegalArgumentException("Unsupported locale: " + newLocale);
        }
        locale = supported;
        preferences.edit().putString(KEY_LOCALE, locale.toLanguageTag()).apply();
        apply();
    }

    public static Locale getLocale() {
        return locale;
    }

    public static Context configureBaseContext(Context context) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    /**
     * A system configuration change resets the application's resources; the chosen locale is
     * applied to them again.
     */
    public static void onConfigurationChanged() {
        apply();
    }

    private static Locale findSupported(Locale wanted) {
        for (Locale supported : supportedLocales) {
            if (supported.equals(wanted)) {
                return supported;
            }
        }
        for (Locale supported : supportedLocales) {
            if (supported.getLanguage().equals(wanted.getLanguage())) {
                return supported;
            }
        }
        return null;
    }

    private static Locale systemMatch() {
        LocaleList systemLocales = Resources.getSystem().getConfiguration().getLocales();
        for (int i = 0; i < systemLocales.size(); i++) {
            Locale match = findSupported(systemLocales.get(i));
            if (match != null) {
                return match;
            }
        }
        return supportedLocales.get(0);
    }

    @SuppressWarnings("deprecation")
    private static void apply() {
        Locale.setDefault(locale);
        Resources resources = appContext.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
