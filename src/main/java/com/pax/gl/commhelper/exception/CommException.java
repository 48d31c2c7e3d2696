package com.pax.gl.commhelper.exception;

/**
 * Failure of a communication channel, carrying the channel's error code (4: the peer disconnected).
 */
public class CommException extends Exception {
    private final int errCode;

    public CommException(int errCode, String message) {
        super(message);
        this.errCode = errCode;
    }

    public int getErrCode() {
        return errCode;
    }
}
