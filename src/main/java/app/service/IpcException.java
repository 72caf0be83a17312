package app.service;

/**
 * Carries a numeric error code alongside the message.
 */
public final class IpcException extends Exception {
    private final int code;

    public IpcException(int i, String str) {
        super(str);
        this.code = i;
    }

    public final int getCode() {
        return this.code;
    }
}
