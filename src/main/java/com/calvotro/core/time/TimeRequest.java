/*
 * Adds a board serial and a nonce to PaymentRequest and exposes them both as public fields and
 * through final getters and setters; toString prints both values.
 */
package com.calvotro.core.time;

import com.calvotro.core.policy.PaymentRequest;

public final class TimeRequest extends PaymentRequest {
    public String boardSn;

    public String nonce;

    /**
     * Leaves both fields null until they are set.
     */
    public TimeRequest() {
    }

    public TimeRequest(String boardSn, String nonce) {
        this.boardSn = boardSn;
        this.nonce = nonce;
    }

    public final String getBoardSn() {
        return boardSn;
    }

    public final String getNonce() {
        return nonce;
    }

    public final void setBoardSn(String boardSn) {
        this.boardSn = boardSn;
    }

    public final void setNonce(String nonce) {
        this.nonce = nonce;
    }

    @Override
    public final String toString() {
        return "TimeRequest [boardSn=" + boardSn + ", nonce=" + nonce + "]";
    }
}
