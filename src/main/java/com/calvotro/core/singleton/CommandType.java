package com.calvotro.core.singleton;

/**
 * The commands sent to the reader. A request starts with the command's two bytes, then its TLV
 * payload. The first byte names the group: 0x50 the payment transaction, 0xC0 the reader's own
 * commands, 0x4B the kernel configuration and 0x53 the reader stack.
 */
public enum CommandType {
  PAY_START_TXN(0x50, 0x01),
  PAY_RESUME_TXN(0x50, 0x02),
  PAY_COMPLETE_TXN(0x50, 0x03),
  PAY_CLOSE_TXN(0x50, 0x04),
  PAY_GET_DATA(0x50, 0x05),
  PAY_SET_DATA(0x50, 0x06),
  CLOVER_CARD_PRESENT_STATUS(0xC0, 0x01),
  CLOVER_REMOVE_CARD(0xC0, 0x02),
  CLOVER_FETCH_CARD_DATA(0xC0, 0x03),
  CLOVER_PIN_ENTRY_START(0xC0, 0x04),
  CLOVER_PIN_ENTRY_POLL(0xC0, 0x05),
  CLOVER_MANUAL_POLL_START(0xC0, 0x06),
  CLOVER_MANUAL_POLL(0xC0, 0x07),
  CLOVER_GET_STATUS_AND_FEATURES(0xC0, 0x08),
  CLOVER_GET_LEGACY_CRYPTO(0xC0, 0x09),
  CLOVER_CONFIG_INJECT(0xC0, 0x0A),
  CLOVER_CHECK_TAGDATABASE_SIGNATURE(0xC0, 0x0B),
  CLOVER_GET_CONFIG_HASH(0xC0, 0x0C),
  CLOVER_GET_L1_LIBRARY_VERSION(0xC0, 0x0D),
  CLOVER_KEY_MANAGEMENT(0xC0, 0x0E),
  KERNEL_CONFIG_INJECT(0x4B, 0x01),
  STACK_GET_SOFTWARE_VERSIONS(0x53, 0x01);

  private final byte firstByte;
  private final byte secondByte;

  CommandType(int firstByte, int secondByte) {
    this.firstByte = (byte) firstByte;
    this.secondByte = (byte) secondByte;
  }

  public final byte getFirstByte() {
    return firstByte;
  }

  public final byte getSecondByte() {
    return secondByte;
  }
}
