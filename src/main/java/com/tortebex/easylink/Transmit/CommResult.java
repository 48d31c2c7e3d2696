/*
 * Pairs a return code, where 0 means success, with optional response bytes. The code stays
 * settable so a caller can relabel a result it already holds.
 */
package com.tortebex.easylink.Transmit;

public class CommResult {
    private int returnCode;
    private byte[] data;

    public CommResult(int returnCode, byte[] data) {
        this.returnCode = returnCode;
        this.data = data;
    }

    public void setReturnCode(int returnCode) {
        this.returnCode = returnCode;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public byte[] getData() {
        return data;
    }
}
