/*
 * Holds the fields of one key write, set once in the constructor; the value array is kept by
 * reference, not copied.
 */
package com.tortebex.easylink.model;

/**
 * A key to write into the reader: the key it is protected under (type 0 for none) and its slot.
 */
public class KeyInfo {
    private final byte srcKeyType;
    private final byte srcKeyIndex;
    private final byte dstKeyType;
    private final byte dstKeyIndex;
    private final byte[] dstKeyValue;

    public KeyInfo(byte srcKeyType, byte srcKeyIndex, byte dstKeyType, byte dstKeyIndex, byte[] dstKeyValue) {
        this.srcKeyType = srcKeyType;
        this.srcKeyIndex = srcKeyIndex;
        this.dstKeyType = dstKeyType;
        this.dstKeyIndex = dstKeyIndex;
        this.dstKeyValue = dstKeyValue;
    }

    public byte getSrcKeyType() {
        return srcKeyType;
    }

    public byte getSrcKeyIndex() {
        return srcKeyIndex;
    }

    public byte getDstKeyType() {
        return dstKeyType;
    }

    public byte getDstKeyIndex() {
        return dstKeyIndex;
    }

    /**
     * Derived from the value's length and cast to a byte: a 16-byte key gives 16, but lengths over
     * 127 wrap negative (200 gives -56), and a null value throws NullPointerException.
     */
    public byte getDstKeyLen() {
        return (byte) dstKeyValue.length;
    }

    public byte[] getDstKeyValue() {
        return dstKeyValue;
    }
}
