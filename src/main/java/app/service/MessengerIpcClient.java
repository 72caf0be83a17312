/*
 * Process-wide client that queues Bundle requests on an IpcConnection and returns a PendingTask
 * for each reply. getInstance lazily builds the single instance with the application context and a
 * single-thread scheduler, which the send loop uses for per-request timeouts. sendRequest takes
 * the next id, counting up from 1, wraps the data in a BundleRequest and enqueues it.
 */
package app.service;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import tasks.PendingTask;

public final class MessengerIpcClient {
    private static MessengerIpcClient instance;
    private IpcConnection queue = new IpcConnection(this);
    private int nextRequestId = 1;
    final ScheduledExecutorService scheduler;
    final Context context;

    private MessengerIpcClient(Context context, ScheduledExecutorService scheduledExecutorService) {
        this.scheduler = scheduledExecutorService;
        // Keeping only the application context lets the process-wide instance outlive whatever
        // Activity or Service passed itself in.
        this.context = context.getApplicationContext();
    }

    private final synchronized PendingTask enqueueRequest(IpcRequest request) {
        if (Log.isLoggable("MessengerIpcClient", Log.DEBUG)) {
            String valueOf = String.valueOf(request);
            Log.d("MessengerIpcClient", new StringBuilder(valueOf.length() + 9).append("Queueing ").append(valueOf).toString());
        }

        // A connection that no longer accepts requests is replaced by a fresh one.
        if (!this.queue.enqueue(request)) {
            this.queue = new IpcConnection(this);
            this.queue.enqueue(request);
        }

        // The task belongs to the request's own completion, so it is the same whichever connection
        // ended up accepting the request.
        return request.completion.getTask();
    }

    private final synchronized int allocateRequestId() {
        int id;

        id = this.nextRequestId;
        this.nextRequestId = id + 1;

        return id;
    }

    public final PendingTask sendRequest(int what, Bundle data) {
        return enqueueRequest(new BundleRequest(allocateRequestId(), what, data));
    }

    public static synchronized MessengerIpcClient getInstance(Context context) {
        if (instance == null) {
            instance = new MessengerIpcClient(context, Executors.newSingleThreadScheduledExecutor());
        }
        return instance;
    }
}
