/*
 * Wraps a broadcast's PendingResult so it is finished at most once: by an explicit finish call or
 * by the IntentTimeoutRunnable the constructor schedules 9500 ms out.
 */
package app.service;

import android.content.BroadcastReceiver;
import android.content.Intent;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

final class PendingResultGuard {
    private boolean finished;
    final Intent intent;
    private final BroadcastReceiver.PendingResult pendingResult;
    private final ScheduledFuture timeoutFuture;

    PendingResultGuard(Intent intent, BroadcastReceiver.PendingResult pendingResult, ScheduledExecutorService executor) {
        this.finished = false;
        this.intent = intent;
        this.pendingResult = pendingResult;
        this.timeoutFuture = executor.schedule(new IntentTimeoutRunnable(this, intent), 9500, TimeUnit.MILLISECONDS);
    }

    synchronized void finish() {
        // The flag, checked under the object lock, turns the later of a normal finish and the
        // timeout into a no-op.
        if (!this.finished) {
            this.pendingResult.finish();
            this.timeoutFuture.cancel(false);
            this.finished = true;
        }
    }
}
