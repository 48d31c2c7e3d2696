/*
 * Maps each tag name to its tag bytes, decoded once from hex when the enum loads. Each constant
 * also records whether the tag is EMV-standard or reader-specific, and whether its value is
 * printable text. fromBytes turns a raw, possibly zero-padded tag field back into a constant: it
 * strips the leading zeros and compares what is left with every constant's bytes. getAid and
 * getBytes hand out copies of those bytes. hexToBytes builds every constant's bytes and also
 * serves other callers through fromHex and ByteEncoder, while toHex and bytesToHex wrap HexEncoder
 * for the other direction.
 */
package com.calvotro.core.emv.tlv;

import com.calvotro.common.util.HexEncoder;

import java.util.Arrays;

/**
 * The tags of the EMV and reader configuration data, with the hex helpers the TLV code uses.
 * EMV tags carry their standard values; the reader's own configuration tags are CUSTOM and sit in
 * the proprietary DFxx range. A tag is at most two bytes, so it fits both the two-byte and the
 * four-byte tag fields of the configuration records.
 */
public enum AidUtils {
  /**
   * Constants are not in tag order. fromBytes returns the first one in declaration order whose
   * bytes match, so a repeated tag value would only ever resolve to the earlier name.
   */
  ADDITIONAL_TERMINAL_CAPABILITIES("9F40", Kind.EMV),
  AIDS_CASHBACK_CVM_MASK("DF01", Kind.CUSTOM),
  AIDS_CONFIG("DF02", Kind.CUSTOM),
  AIDS_EXCLUDE_FILTER("DF03", Kind.CUSTOM),
  AIDS_FILTER("DF04", Kind.CUSTOM),
  AIDS_LENGTH("DF05", Kind.CUSTOM),
  AIDS_LIST("DF06", Kind.CUSTOM),
  AIDS_OPTIONAL("DF07", Kind.CUSTOM),
  AIDS_PARTIAL("DF08", Kind.CUSTOM),
  AIDS_TXTYPE_FILTER("DF09", Kind.CUSTOM),
  ALLOW_ICC_DISABLE("DF0A", Kind.CUSTOM),
  /**
   * This is a one-byte tag whose stored bytes are just 81, so fromBytes finds it from 81 and also
   * from a zero-padded 00 81.
   */
  AMOUNT_AUTHORISED_BINARY("81", Kind.EMV),
  AMOUNT_AUTHORISED_NUMERIC("9F02", Kind.EMV),
  AMOUNT_OTHER_BINARY("9F04", Kind.EMV),
  AMOUNT_OTHER_NUMERIC("9F03", Kind.EMV),
  APPLICATION_CRYPTOGRAM("9F26", Kind.EMV),
  APPLICATION_CVM_MASK("DF0B", Kind.CUSTOM),
  APPLICATION_EFFECTIVE_DATE("5F25", Kind.EMV),
  APPLICATION_EXPIRATION_DATE("5F24", Kind.EMV),
  APPLICATION_IDENTIFIER_AID_CARD("4F", Kind.EMV),
  APPLICATION_IDENTIFIER_AID_TERMINAL("9F06", Kind.EMV),
  APPLICATION_INTERCHANGE_PROFILE("82", Kind.EMV),
  /**
   * The third argument marks the value as printable text; constants built with two arguments get
   * false through the shorter constructor.
   */
  APPLICATION_LABEL("50", Kind.EMV, true),
  APPLICATION_PREFERRED_NAME("9F12", Kind.EMV, true),
  APPLICATION_PRIMARY_ACCOUNT_NUMBER_PAN("5A", Kind.EMV),
  APPLICATION_PRIMARY_ACCOUNT_NUMBER_PAN_SEQUENCE_NUMBER("5F34", Kind.EMV),
  APPLICATION_TRANSACTION_COUNTER_ATC("9F36", Kind.EMV),
  APPLICATION_USAGE_CONTROL("9F07", Kind.EMV),
  APPLICATION_VERSION_NUMBER("9F09", Kind.EMV),
  AUTHORISATION_RESPONSE_CODE("8A", Kind.EMV),
  BDK_ID_META("DF0C", Kind.CUSTOM),
  BDK_ID_PIN("DF0D", Kind.CUSTOM),
  BDK_ID_SRED("DF0E", Kind.CUSTOM),
  BLOCK_PAYMENTS_PAYMENT_CARD_CONFIG_UNAVAILABLE("DF0F", Kind.CUSTOM),
  CARDHOLDER_NAME("5F20", Kind.EMV, true),
  CARDHOLDER_VERIFICATION_METHOD_CVM_RESULTS("9F34", Kind.EMV),
  CASHBACK_ALLOWED("DF10", Kind.CUSTOM),
  CONFIG_TYPE("DF11", Kind.CUSTOM),
  CRYPTOGRAM_INFORMATION_DATA("9F27", Kind.EMV),
  DCC_ALLOWED_ICC("DF12", Kind.CUSTOM),
  DCC_ALLOWED_MS("DF13", Kind.CUSTOM),
  DENY_COMPROMISED_TX("DF14", Kind.CUSTOM),
  DISALLOW_LIMP_MODE("DF15", Kind.CUSTOM),
  DYNAMIC_DATA_AUTHENTICATION_DATA_OBJECT_LIST_DDOL("9F49", Kind.EMV),
  ENFORCE_CASHBACK_AIDS("DF16", Kind.CUSTOM),
  FORCED_ACCEPTANCE_INDICATOR("DF17", Kind.CUSTOM),
  INCLUDE_TRACK1_AND_TRACK2_SRED("DF18", Kind.CUSTOM),
  INTERAC_APPLICATION_SELECTION("DF19", Kind.CUSTOM),
  INTERFACE_DEVICE_IFD_SERIAL_NUMBER("9F1E", Kind.EMV),
  ISSUER_ACTION_CODE_DEFAULT("9F0D", Kind.EMV),
  ISSUER_ACTION_CODE_DENIAL("9F0E", Kind.EMV),
  ISSUER_ACTION_CODE_ONLINE("9F0F", Kind.EMV),
  ISSUER_APPLICATION_DATA("9F10", Kind.EMV),
  ISSUER_CODE_TABLE_INDEX("9F11", Kind.EMV),
  ISSUER_SCRIPTS("71", Kind.EMV),
  ISSUER_SCRIPT_RESULTS("9F5B", Kind.EMV),
  LANGUAGE_SELECTION_ENABLED("DF1A", Kind.CUSTOM),
  MANUAL_CARD_CVV("DF1B", Kind.CUSTOM),
  MANUAL_CARD_EXP("DF1C", Kind.CUSTOM),
  MANUAL_CARD_PAN_ENC("DF1D", Kind.CUSTOM),
  MANUAL_CARD_PAN_FIRST6("DF1E", Kind.CUSTOM),
  MANUAL_CARD_PAN_LAST4("DF1F", Kind.CUSTOM),
  MASKED_TRACK_1("DF20", Kind.CUSTOM),
  MASKED_TRACK_2("DF21", Kind.CUSTOM),
  MERCHANT_CATEGORY_CODE("9F15", Kind.EMV),
  MERCHANT_CUSTOM_DATA("9F7C", Kind.EMV),
  MERCHANT_IDENTIFIER("9F16", Kind.EMV, true),
  MERCHANT_NAME_AND_LOCATION("9F4E", Kind.EMV, true),
  MSR_CASHBACK_ALLOWED("DF22", Kind.CUSTOM),
  MSR_DEBIT_ENABLED("DF23", Kind.CUSTOM),
  MSR_SERVICE_CODE_ENABLED("DF24", Kind.CUSTOM),
  OFFLINE_PAYMENTS_AVAILABLE("DF25", Kind.CUSTOM),
  ONLINE_PIN_FORMAT("DF26", Kind.CUSTOM),
  PAN_MASK("DF27", Kind.CUSTOM),
  PIN_BYPASS_ALLOWED("DF28", Kind.CUSTOM),
  PIN_BYPASS_NO_PROMPT("DF29", Kind.CUSTOM),
  PLAIN_TRACK_1("DF2A", Kind.CUSTOM),
  PLAIN_TRACK_2("DF2B", Kind.CUSTOM),
  POINTOFSERVICE_POS_ENTRY_MODE("9F39", Kind.EMV),
  PUNATC_T2("DF2C", Kind.CUSTOM),
  QUICK_CHIP_TX("DF2D", Kind.CUSTOM),
  RANDOM_TX_MAX_TARGET_PERCENTAGE("DF2E", Kind.CUSTOM),
  RANDOM_TX_TARGET_PERCENTAGE("DF2F", Kind.CUSTOM),
  RANDOM_TX_THRESHOLD("DF30", Kind.CUSTOM),
  REJECT_TRANSACTION_ON_TRACK2_ERROR("DF31", Kind.CUSTOM),
  RKI_PROTOCOL_VERSION("DF32", Kind.CUSTOM),
  RND_PINPAD_ENABLED("DF33", Kind.CUSTOM),
  SRED_CONTAINERS_FORMAT("DF34", Kind.CUSTOM),
  SRED_DATA_KSN_2("DF35", Kind.CUSTOM),
  SRED_DATA_TRACK1("DF36", Kind.CUSTOM),
  SRED_DATA_TRACK2("DF37", Kind.CUSTOM),
  SRED_ENC_FORMAT("DF38", Kind.CUSTOM),
  SRED_ENC_TYPE("DF39", Kind.CUSTOM),
  SRED_MANUAL_DATA("DF3A", Kind.CUSTOM),
  SRED_MANUAL_KSN("DF3B", Kind.CUSTOM),
  SRED_PAN("DF3C", Kind.CUSTOM),
  SRED_PIN_BLOCK("DF3D", Kind.CUSTOM),
  SRED_PIN_BLOCK_KSN("DF3E", Kind.CUSTOM),
  TAA_DECLINE_ON_COMMS_FAIL("DF3F", Kind.CUSTOM),
  TA_KEY_ID("DF40", Kind.CUSTOM),
  TERMINAL_ACTION_CODE_DEFAULT("DF41", Kind.CUSTOM),
  TERMINAL_ACTION_CODE_DENIAL("DF42", Kind.CUSTOM),
  TERMINAL_ACTION_CODE_ONLINE("DF43", Kind.CUSTOM),
  TERMINAL_CAPABILITIES("9F33", Kind.EMV),
  TERMINAL_CAPABILITIES_OVERRIDE("DF44", Kind.CUSTOM),
  TERMINAL_COUNTRY_CODE("9F1A", Kind.EMV),
  TERMINAL_ENTRY_CAPABILITY("DF45", Kind.CUSTOM),
  TERMINAL_FLOOR_LIMIT("9F1B", Kind.EMV),
  TERMINAL_ID("9F1C", Kind.EMV, true),
  TERMINAL_TYPE("9F35", Kind.EMV),
  TERMINAL_VERIFICATION_RESULTS("95", Kind.EMV),
  THIRD_PARTY_DATA("9F6E", Kind.EMV),
  TRACK_2_EQUIVALENT_DATA("57", Kind.EMV),
  TRANSACTION_CATEGORY_CODE("9F53", Kind.EMV),
  TRANSACTION_CERTIFICATE_DATA_OBJECT_LIST_TDOL("97", Kind.EMV),
  TRANSACTION_CURRENCY_CODE("5F2A", Kind.EMV),
  TRANSACTION_CURRENCY_EXPONENT("5F36", Kind.EMV),
  TRANSACTION_DATE("9A", Kind.EMV),
  TRANSACTION_PERSONAL_IDENTIFICATION_NUMBER_PIN_DATA("99", Kind.EMV),
  TRANSACTION_SEQUENCE_COUNTER("9F41", Kind.EMV),
  TRANSACTION_STATUS_INFORMATION("9B", Kind.EMV),
  TRANSACTION_TIME("9F21", Kind.EMV),
  TRANSACTION_TYPE("9C", Kind.EMV),
  TX_META_MAC_ENABLE("DF46", Kind.CUSTOM),
  TX_OPERATION_MODE("DF47", Kind.CUSTOM),
  TX_TYPE_OVERRIDE("DF48", Kind.CUSTOM),
  UNPREDICTABLE_NUMBER("9F37", Kind.EMV);

  /**
   * Set once per constant and exposed as a public field. In this class it only tells which group a
   * tag belongs to and changes nothing in decoding or lookup.
   */
  public enum Kind {
    EMV,
    CUSTOM
  }

  /**
   * Kind of configuration the custom entries that follow describe.
   */
  public enum ConfigType {
    /**
     * Each getBytes call builds a new one-byte array, so a caller may change it without affecting
     * the constant.
     */
    CONTACT((byte) 0x00),
    CONTACTLESS((byte) 0x01);

    private final byte value;

    ConfigType(byte value) {
      this.value = value;
    }

    public final byte[] getBytes() {
      return new byte[] {value};
    }
  }

  /**
   * Tag bytes decoded once per constant. They are kept private and handed out only as copies, so
   * writes to a returned array never reach this one.
   */
  private final byte[] aid;
  public final Kind kind;
  private final boolean text;

  AidUtils(String tag, Kind kind) {
    this(tag, kind, false);
  }

  /**
   * Runs while the enum class initialises, so a malformed tag string here throws
   * IllegalArgumentException at class load. The enum then fails with ExceptionInInitializerError,
   * and later uses fail with NoClassDefFoundError.
   */
  AidUtils(String tag, Kind kind, boolean text) {
    this.aid = hexToBytes(tag);
    this.kind = kind;
    this.text = text;
  }

  /**
   * The tag bytes, without leading zeros. Returns a copy.
   */
  public final byte[] getAid() {
    return Arrays.copyOf(aid, aid.length);
  }

  public final byte[] getBytes() {
    return getAid();
  }

  /**
   * True for tags whose value is printable text, such as the application label.
   */
  public final boolean isText() {
    return text;
  }

  /**
   * Finds the tag in a zero-padded tag field, so 00 9F 02 and 9F 02 both give
   * AMOUNT_AUTHORISED_NUMERIC. Returns null for an unknown tag.
   */
  public static AidUtils fromBytes(byte[] tag) {
    if (tag == null) {
      return null;
    }
    int start = 0;
    // The loop stops one short of the end, so at least one byte is kept: 00 00 trims to 00, which
    // matches no constant. An empty array skips the loop and also gives null. Example: 00 00 9F 02
    // moves start to 2 and trims to 9F 02.
    while (start < tag.length - 1 && tag[start] == 0) {
      start++;
    }
    final byte[] trimmed = Arrays.copyOfRange(tag, start, tag.length);
    // values() returns a fresh array on each call and the scan is linear, so each lookup allocates
    // and makes one comparison per constant.
    for (AidUtils value : values()) {
      if (Arrays.equals(value.aid, trimmed)) {
        return value;
      }
    }
    return null;
  }

  /**
   * Decodes hex text such as "9F02" into bytes. Odd-length text or a non-hex digit is refused with
   * IllegalArgumentException.
   */
  public static byte[] hexToBytes(String hex) {
    // A null string fails here with NullPointerException; an empty string passes and yields an
    // empty array.
    if (hex.length() % 2 != 0) {
      throw new IllegalArgumentException("Odd-length hex: " + hex);
    }
    final byte[] bytes = new byte[hex.length() / 2];
    for (int i = 0; i < bytes.length; i++) {
      // Character.digit accepts both letter cases, so "9f02" and "9F02" decode alike. It returns
      // -1 for a character that is not hex, which the next check turns into the exception.
      final int high = Character.digit(hex.charAt(2 * i), 16);
      final int low = Character.digit(hex.charAt(2 * i + 1), 16);
      if (high < 0 || low < 0) {
        throw new IllegalArgumentException("Not hex: " + hex);
      }
      // For "9F02", i=0 gives high 9 and low 15, so (9<<4)|15 is 0x9F, stored as the signed byte
      // -97; i=1 gives 0x02.
      bytes[i] = (byte) ((high << 4) | low);
    }
    return bytes;
  }

  /**
   * Alias of hexToBytes, with the same exceptions.
   */
  public static byte[] fromHex(String hex) {
    return hexToBytes(hex);
  }

  /**
   * Upper-case hex of the bytes; null gives an empty string.
   */
  public static String toHex(byte[] bytes) {
    return bytes == null ? "" : new HexEncoder(bytes).toHex(null, HexEncoder.HexCase.UPPER);
  }

  /**
   * Alias of toHex, with the same empty result for null.
   */
  public static String bytesToHex(byte[] bytes) {
    return toHex(bytes);
  }

  @Override
  public String toString() {
    // Gives the name followed by the tag in parentheses, as toHex renders the private bytes, which
    // are read here without copying.
    return name() + "(" + toHex(aid) + ")";
  }
}
