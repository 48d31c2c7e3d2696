package com.tortebex.easylink.model;

/**
 * One tag with its value, as read from or written to the reader.
 */
public class TLVDataObject {
    private byte[] tag;
    private byte[] value;

    public TLVDataObject(byte[] tag, byte[] value) {
        this.tag = tag;
        this.value = value;
    }

    public byte[] getTag() {
        return tag;
    }

    public byte[] getValue() {
        return value;
    }
}
