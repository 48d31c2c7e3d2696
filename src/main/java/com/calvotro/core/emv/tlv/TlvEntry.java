/*
 * Holds one TLV record whose tag is either a known AidUtils value or raw tag bytes, plus a
 * defensively copied value. The constructed flag fixes the tag width at 4 bytes when set and 2
 * otherwise. encodeTag pads a raw tag to that width, and toBytes writes the tag, a 2-byte
 * big-endian length and the value.
 */
package com.calvotro.core.emv.tlv;

import java.io.Serializable;
import java.util.Arrays;

public class TlvEntry implements Serializable {
    private AidUtils tag;
    /**
     * Besides marking the entry as constructed, this flag selects the encoded tag width used by
     * encodeTag and toBytes.
     */
    public final boolean constructed;
    private byte[] value;
    private byte[] rawTag;

    /**
     * The delegated call leaves tag null, so encodeTag, isCustom and toString fall back to the
     * copied rawTag.
     */
    public TlvEntry(byte[] rawTag, byte[] value, boolean constructed) {
        this(null, constructed, value);
        this.rawTag = Arrays.copyOf(rawTag, rawTag.length);
    }

    public TlvEntry(AidUtils tag, byte[] value) {
        this(tag, false, value);
    }

    public TlvEntry(AidUtils tag, boolean constructed, byte[] value) {
        this.tag = tag;
        this.constructed = constructed;
        this.value = Arrays.copyOf(value, value.length);
    }

    public final byte[] encodeTag() {
        byte[] encodedTag = null;
        if (tag != null) {
            encodedTag = tag.getAid();
        } else if (rawTag != null) {
            // A raw tag is right-aligned and left-padded with zeros, so rawTag {0x9F} with
            // constructed false becomes {0x00, 0x9F}. A raw tag longer than the width gives null.
            int size = constructed ? 4 : 2;
            encodedTag = new byte[size];

            if (size < rawTag.length)
                return null;

            System.arraycopy(rawTag, 0, encodedTag, size - rawTag.length, rawTag.length);
        }
        return encodedTag;
    }

    public final byte[] getValue() {
        return Arrays.copyOf(value, value.length);
    }

    public final void setValue(byte[] value) {
        this.value = Arrays.copyOf(value, value.length);
    }

    /**
     * Check if the TLV is proprietary
     *
     * @return true if tag is proprietary otherwise false
     */
    public final boolean isCustom() {
        // With no AidUtils tag, the padded raw tag is parsed, and an entry is custom only if that
        // yields a CUSTOM kind.
        AidUtils aid = tag;
        if (aid == null) {
            byte[] tValue = encodeTag();
            if (tValue != null) {
                aid = AidUtils.fromBytes(tValue);
            }
        }
        return aid != null && aid.kind == AidUtils.Kind.CUSTOM;
    }

    /**
     * <pre>
     * Encode this tag into a byte array. Should have the following format:
     * &lt;tag&gt;&lt;value-length&gt;&lt;value&gt;
     * </pre>
     *
     * @return the encoded entry
     */
    public final byte[] toBytes() {
        byte[] encodedTag = encodeTag();
        byte[] value = Arrays.copyOf(this.value, this.value.length);
        int size = constructed ? 4 : 2;

        byte[] output = new byte[size + 2 + value.length];

        System.arraycopy(encodedTag, 0, output, size - encodedTag.length, encodedTag.length);

        // The length is written big-endian in two bytes, so 300 becomes 0x01, 0x2C.
        output[size] = (byte) (value.length >> 8);
        output[size + 1] = (byte) (value.length);
        System.arraycopy(value, 0, output, size + 2, value.length);

        return output;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (tag != null) {
            sb.append(tag);
        } else {
            sb.append(AidUtils.toHex(encodeTag()));
        }
        sb.append(": ");
        // Text tags are shown as a string decoded with the platform default charset, and all other
        // values are shown as hex.
        if (tag != null && tag.isText() == true) {
            sb.append("TEXT(").append(new String(Arrays.copyOf(value, value.length))).append(')');
        } else {
            sb.append(AidUtils.toHex(value));
        }
        return sb.toString();
    }
}
