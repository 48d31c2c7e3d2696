/*
 * Packs a Long into bytes that hold two base-N digits each, with the high digit in the high nibble
 * and the most significant byte first, and unpacks such bytes back into a Long.
 */
package com.calvotro.payment.message

import java.security.InvalidParameterException

object BaseConverter {
    @JvmStatic
    fun toBytes(data: Long, base: Int, numBytes: Int): ByteArray {
        if (base > 16) {
            throw InvalidParameterException("Base cannot be > 16");
        }

        val bytes = ByteArray(numBytes);
        var value = data;
        var i = bytes.size - 1;
        // Fills from the last byte backwards, so toBytes(1234, 10, 2) gives 0x12 0x34. Digits
        // beyond numBytes * 2 are dropped, and zero or negative data leaves every byte zero.
        while (value > 0 && i >= 0) {
            bytes[i] = (value % base).toByte()
            value /= base;
           bytes[i] = (bytes[i].toInt() or ((value % base) shl 4).toInt()).toByte();
            value /= base;
            i -= 1;
        }

        return bytes;
    }

    @JvmStatic
    fun fromBytes(data: ByteArray, base: Int): Long {
        if (base > 16) {
            throw InvalidParameterException("Base cannot be > 16");
        }

        var value = 0L;
        for (b in data.indices) {
            value *= base;
            // Reads the high nibble before the low one, which mirrors toBytes.
            value += (data[b].toInt() shr 4) and 0x0f
            value *= base;
            value += data[b].toInt() and 0x0f
        }
        return value;
    }

}
