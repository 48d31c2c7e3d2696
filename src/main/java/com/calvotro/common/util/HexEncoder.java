/*
 * Turns a byte array into hexadecimal text, with an optional separator between byte pairs and a
 * choice of upper or lower case. Equality and hash codes follow the array's contents, and toString
 * gives colon-separated uppercase text.
 */
package com.calvotro.common.util;

import java.util.Arrays;

public final class HexEncoder {

  private final byte[] bytes;

  public HexEncoder() {
    this(new byte[0]);
  }

  public HexEncoder(final byte[] bytes) {
    this.bytes = bytes;
  }

  @Override public final String toString() {
    return toHex(":", HexCase.UPPER);
  }

  public enum HexCase {
    UPPER,
    LOWER,
  }

  //region static
  private final static char[] HEX_DIGITS = {
      '0', '1', '2', '3',
      '4', '5', '6', '7',
      '8', '9', 'A', 'B',
      'C', 'D', 'E', 'F',
  };

  public final String toHex(String separator, HexCase hexCase) {
    // Each byte needs two hex characters, so 3 bytes need 6 chars.
    final int length = bytes.length << 1;
    final char[] chars = new char[length];
    for (int i = 0; i < bytes.length; i++) {
      final byte b = bytes[i];
      // Masking with 0xFF stops a negative byte from sign-extending. 0xAB is -85, so (-85 & 0xFF)
      // >>> 4 = 10 gives 'A', and -85 & 0x0F = 11 gives 'B'.
      chars[i << 1] = HEX_DIGITS[(b & 0xFF) >>> 4];
      chars[(i << 1) + 1] = HEX_DIGITS[b & 0x0F];
    }
    final var stringBuilder = new StringBuilder();
    for (int i = 0; i < length; i += 2) {
      stringBuilder.append(chars[i]).append(chars[i + 1]);
      // Separators go only between pairs, so {0x01, 0xFF} with ":" gives "01:FF"; a null separator
      // means none.
      if (separator != null && i < (length - 2)) {
        stringBuilder.append(separator);
      }
    }
    String hex = stringBuilder.toString();
    // The digits are built in uppercase, so LOWER is applied afterwards.
    if (hexCase == HexCase.LOWER) {
      hex = hex.toLowerCase();
    }
    return hex;
  }

  //endregion

  //region Object

  @Override public final int hashCode() {
    return 31 + Arrays.hashCode(bytes);
  }

  @Override public final boolean equals(final Object obj) {
    if (obj == this) {
      return true;
    } else if (obj == null) {
      return false;
    } else if (getClass() != obj.getClass()) {
      return false;
    }

    final var encoder = (HexEncoder) obj;
    return Arrays.equals(bytes, encoder.bytes);
  }
  //endregion
}
