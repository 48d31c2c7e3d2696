package com.tortebex.easylink.util;

public class HexUtils {
    /**
     * The first len bytes as uppercase hex digits.
     */
    public static String bcd2Str(byte[] bytes, int len) {
        return ByteUtils.toHexString(bytes, len);
    }
}
