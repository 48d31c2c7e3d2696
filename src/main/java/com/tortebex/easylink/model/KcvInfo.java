package com.tortebex.easylink.model;

/**
 * Key check value of a key to write: check mode 1 is the first bytes of the key's TDES encryption
 * of eight zero bytes.
 */
public class KcvInfo {
    private final byte checkMode;
    private final byte[] checkBuf;

    public KcvInfo(byte checkMode, byte[] checkBuf) {
        this.checkMode = checkMode;
        this.checkBuf = checkBuf;
    }

    public byte getCheckMode() {
        return checkMode;
    }

    public byte[] getCheckBuf() {
        return checkBuf;
    }
}
