/*
 * Checked exception carrying an integer error code alongside its message, read back through
 * getCode.
 */
package app.service;

public final class IpcException extends Exception {
    private final int code;

    public IpcException(int code, String message) {
        super(message);
        this.code = code;
    }

    public final int getCode() {
        return this.code;
    }
}
