/*
 * Drains an IpcConnection's pending queue while the connection stays in state 2, turning each
 * request into a Message for the remote sender. Under the connection lock a request moves from
 * pendingRequests into activeRequests by id and gets a RequestTimeoutTask 30 seconds out; the send
 * itself runs outside the lock. An empty queue calls onQueueDrained and ends the loop, and a
 * failed send calls fail with code 2 before the state is rechecked.
 */
package app.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.util.concurrent.TimeUnit;

final class RequestSendLoop implements Runnable {
    private final IpcConnection connection;

    RequestSendLoop(IpcConnection connection) {
        this.connection = connection;
    }

    @Override
    public final void run() {
        IpcConnection connection = this.connection;
        while (true) {
            IpcRequest request;
            synchronized (connection) {
                if (connection.state != 2) {
                    break;
                } else if (connection.pendingRequests.isEmpty()) {
                    connection.onQueueDrained();
                    return;
                } else {
                    request = (IpcRequest) connection.pendingRequests.poll();
                    connection.activeRequests.put(request.requestId, request);
                    connection.client.scheduler.schedule(new RequestTimeoutTask(connection, request), 30, TimeUnit.SECONDS);
                }
            }
            if (Log.isLoggable("MessengerIpcClient", Log.DEBUG)) {
                String valueOf = String.valueOf(request);
                Log.d("MessengerIpcClient", new StringBuilder(valueOf.length() + 8).append("Sending ").append(valueOf).toString());
            }
            Context context = connection.client.context;
            Messenger messenger = connection.messenger;
            Message message = Message.obtain();
            message.what = request.what;
            // arg1 carries the request id, the same key under which activeRequests holds the
            // request and RequestTimeoutTask passes to timeoutRequest.
            message.arg1 = request.requestId;
            // replyTo lets the remote side answer to this connection's messenger.
            message.replyTo = messenger;
            Bundle bundle = new Bundle();
            bundle.putBoolean("oneWay", request.isOneWay());
            bundle.putString("pkg", context.getPackageName());
            bundle.putBundle("data", request.data);
            message.setData(bundle);
            try {
                connection.sender.send(message);
            } catch (RemoteException e) {
                connection.fail(2, e.getMessage());
            }
        }
    }
}
