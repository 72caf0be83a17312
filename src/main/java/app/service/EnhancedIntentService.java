/*
 * Runs each accepted start intent on one background thread, in arrival order, and stops the
 * service once no start command is still pending. onStartCommand counts the command, lets the
 * subclass preprocess or drop the intent, and otherwise queues an IntentTask that calls
 * handleIntent and then finishCommand. finishCommand passes the original start intent to
 * WakefulIntents.complete and, when the count falls to zero, stops using the latest start id.
 * onBind hands out one lazily created ServiceBinder.
 */
package app.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import wakeful.WakefulIntents;

public abstract class EnhancedIntentService extends Service {
    private Binder binder;
    final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Object lock = new Object();
    private int lastStartId;
    private int pendingCommands = 0;

    final void finishCommand(Intent intent) {
        if (intent != null) {
            WakefulIntents.complete(intent);
        }
        synchronized (this.lock) {
            this.pendingCommands--;
            if (this.pendingCommands == 0) {
                // stopSelfResult does not stop the service if a newer start id has been delivered
                // since, so a start arriving after lastStartId was read keeps it running.
                stopSelfResult(this.lastStartId);
            }
        }
    }

    public abstract void handleIntent(Intent intent);

    protected abstract Intent preprocessIntent(Intent intent);

    public boolean shouldDropIntent(Intent intent) {
        return false;
    }

    @Override
    public final synchronized IBinder onBind(Intent intent) {
        if (Log.isLoggable("EnhancedIntentService", Log.DEBUG)) {
            Log.d("EnhancedIntentService", "Service received bind request");
        }
        if (this.binder == null) {
            this.binder = new ServiceBinder(this);
        }
        return this.binder;
    }

    /**
     * The counter is raised before the early returns so each finishCommand decrement stays
     * balanced.
     */
    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        synchronized (this.lock) {
            this.lastStartId = startId;
            this.pendingCommands++;
        }

        Intent preprocessed = preprocessIntent(intent);
        if (preprocessed == null) {
            finishCommand(intent);
            return START_NOT_STICKY;
        } else if (shouldDropIntent(preprocessed)) {
            finishCommand(intent);
            return START_NOT_STICKY;
        } else {
            this.executor.execute(new IntentTask(this, preprocessed, intent));
            return START_REDELIVER_INTENT;
        }
    }
}
