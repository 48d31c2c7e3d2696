/*
 * Mutable card record filled through setters: the byte fields read 0 and the arrays null until
 * they are set.
 */
package com.tortebex.easylink.model.picc;

/**
 * A contactless card as the reader reports it: type, serial, CID and other data.
 */
public class PiccCardInfo {
    /**
     * cardType and cid are signed Java bytes, so values above 0x7F read back negative.
     */
    private byte cardType;
    private byte[] serialInfo;
    private byte cid;
    private byte[] other;

    public byte getCardType() {
        return cardType;
    }

    public void setCardType(byte cardType) {
        this.cardType = cardType;
    }

    public byte[] getSerialInfo() {
        return serialInfo;
    }

    /**
     * Arrays are stored and returned as the same objects, without copies.
     */
    public void setSerialInfo(byte[] serialInfo) {
        this.serialInfo = serialInfo;
    }

    public byte getCid() {
        return cid;
    }

    public void setCid(byte cid) {
        this.cid = cid;
    }

    public byte[] getOther() {
        return other;
    }

    public void setOther(byte[] other) {
        this.other = other;
    }
}
