/*
 * Scheduled by RequestSendLoop 30 seconds after a request leaves the queue; asks the connection to
 * time out that request by its id.
 */
package app.service;

final class RequestTimeoutTask implements Runnable {
    private final IpcConnection connection;
    private final IpcRequest request;

    RequestTimeoutTask(IpcConnection connection, IpcRequest request) {
        this.connection = connection;
        this.request = request;
    }

    @Override
    public final void run() {
        this.connection.timeoutRequest(this.request.requestId);
    }
}
