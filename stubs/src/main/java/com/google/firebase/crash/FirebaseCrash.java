/*
 * Stand-in for firebase-crash (not served by any registry here; crash reporting is a service that
 * is not rebuilt): a report is only written to the Android log.
 */
package com.google.firebase.crash;

import android.util.Log;

public final class FirebaseCrash {

    private static final String TAG = "FirebaseCrash";

    private FirebaseCrash() {
    }

    public static void report(Throwable throwable) {
        Log.e(TAG, "Reported", throwable);
    }
}
