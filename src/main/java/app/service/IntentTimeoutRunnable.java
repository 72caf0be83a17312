/*
 * Logs a warning naming the intent's action, then finishes the owning PendingResultGuard.
 */
package app.service;

import android.content.Intent;
import android.util.Log;

final class IntentTimeoutRunnable implements Runnable {
    private Intent intent;
    private PendingResultGuard owner;

    IntentTimeoutRunnable(PendingResultGuard pendingResultGuard, Intent intent) {
        this.owner = pendingResultGuard;
        this.intent = intent;
    }

    @Override
    public final void run() {
        String action = this.intent.getAction();
        // 61 is the total length of the two fixed message pieces, so the builder is sized exactly;
        // a null action prints as "null".
        Log.w("EnhancedIntentService", new StringBuilder(String.valueOf(action).length() + 61).append("Service took too long to process intent: ").append(action).append(" App may get closed.").toString());
        this.owner.finish();
    }
}
