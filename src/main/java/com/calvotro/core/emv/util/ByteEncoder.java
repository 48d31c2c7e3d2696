package com.calvotro.core.emv.util;

import com.calvotro.common.util.HexEncoder;
import com.calvotro.core.emv.tlv.AidUtils;

/**
 * Integer and hex conversions for the configuration records.
 */
public final class ByteEncoder {

  public enum ByteOrder {
    BIG,
    LITTLE
  }

  private ByteEncoder() {
  }

  /**
   * Reads length bytes from offset as an unsigned big-endian number, so 01 2C gives 300.
   */
  public static int decodeInt(byte[] bytes, int offset, int length) {
    int value = 0;
    for (int i = offset; i < offset + length; i++) {
      value = (value << 8) | (bytes[i] & 0xFF);
    }
    return value;
  }

  /**
   * Four bytes, big-endian: 300 gives 00 00 01 2C.
   */
  public static byte[] encodeInt(int value) {
    return encodeInt(value, ByteOrder.BIG);
  }

  public static byte[] encodeInt(int value, ByteOrder order) {
    final byte[] bytes = new byte[4];
    for (int i = 0; i < 4; i++) {
      final int shift = order == ByteOrder.BIG ? 24 - 8 * i : 8 * i;
      bytes[i] = (byte) (value >>> shift);
    }
    return bytes;
  }

  public static byte[] decodeHex(String hex) {
    return AidUtils.hexToBytes(hex);
  }

  public static String byteToHex(byte value) {
    return new HexEncoder(new byte[] {value}).toHex(null, HexEncoder.HexCase.UPPER);
  }
}
