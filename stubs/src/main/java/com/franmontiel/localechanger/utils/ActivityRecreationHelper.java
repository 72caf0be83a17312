/*
 * Stand-in for the com.franmontiel LocaleChanger library's ActivityRecreationHelper (not served by
 * any registry here): remembers the locale each live activity was resumed with and recreates an
 * activity whose locale is no longer LocaleChanger's current one.
 */
package com.franmontiel.localechanger.utils;

import android.app.Activity;

import com.franmontiel.localechanger.LocaleChanger;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class ActivityRecreationHelper {

    private static final Map<Activity, Locale> activityLocales = new HashMap<>();

    private ActivityRecreationHelper() {
    }

    /**
     * The first resume records the activity's locale; a later resume recreates the activity when
     * the locale changed in between (for example in another screen).
     */
    public static void onResume(Activity activity) {
        if (!activityLocales.containsKey(activity)) {
            activityLocales.put(activity, LocaleChanger.getLocale());
        } else {
            recreate(activity, false);
        }
    }

    public static void onDestroy(Activity activity) {
        activityLocales.remove(activity);
    }

    /**
     * Recreates the activity when force is true or when its recorded locale is not the current one.
     */
    public static void recreate(Activity activity, boolean force) {
        Locale recorded = activityLocales.get(activity);
        if (force || (recorded != null && !recorded.equals(LocaleChanger.getLocale()))) {
            activity.recreate();
        }
    }
}
