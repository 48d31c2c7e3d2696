/*
 * Holds an EMV terminal configuration as a map from ConfigKey to string values and turns it into
 * TLV data or a text parameter list. Values are stored as decimal flags where "1" means true, as
 * decimal numbers, as hex strings, or as records separated by '^'. toTagCollection first edits the
 * map in place by removing AIDs on the block list, then fills three lists: EMV kernel tags, custom
 * tags and contactless tags. toEmvParams packs those lists with toEmvPacket behind a 6-byte length
 * header. generateMergedParams instead writes one text line per key that has a code in the static
 * keys table.
 */
package com.calvotro.core.emv.data;

import com.calvotro.core.card.CardUtils;
import com.calvotro.core.emv.util.ByteEncoder;
import com.calvotro.core.emv.tlv.AidUtils;
import com.calvotro.core.emv.tlv.TlvCollection;
import com.calvotro.core.emv.tlv.TlvEntry;
import com.calvotro.core.emv.tlv.TlvList;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The ConfigKeys class is a simple map of keys and values that represent EMV configurations.
 *
 */
public class ConfigKeys implements Serializable
{
  /**
   * Kept as two-digit hex strings, which is the form addCustomConfigTags passes to hexToBytes for
   * ENC_TYPE_SRED and ENC_FORMAT_SRED.
   */
  public static final String ENC_TYPE_SRED_DUKPT = "00";
  public static final String ENC_TYPE_SRED_TRANSARMOR = "01";
  public static final String ENC_FORMAT_NEXO = "01";
  /**
   * Written as a single byte under SRED_CONTAINERS_FORMAT by addCustomConfigTags, and only when
   * NEXO_REQUEST_CONTAINERS_ENABLED parses to 1.
   */
  public static final int SRED_CONTAINERS_FORMAT_NEXO = 0x01;

  // Code written for each key by generateMergedParams.
  public static final Map<ConfigKey, String> keys;

  /**
   * Joined with a slot number to build an enum name for ConfigKey.valueOf, so "AID_" + 7 resolves
   * to ConfigKey.AID_7. Renaming these prefixes or the enum constants breaks that lookup.
   */
  public static final String AID_PREFIX = "AID_";
  /**
   * Used to rejoin SUPPORTED_AIDS in removeContactlessAids. Splitting is done with the regex "\\^"
   * because a bare ^ is a regex anchor.
   */
  public static final String AID_SEPARATOR = "^";
  /**
   * Passed to TlvList.parse and TlvList.encode when the quick chip record is added to a
   * contactless AID's config data.
   */
  public static final int CONTACTLESS_TAG_LENGTH = 4;
  /**
   * Ends each code-plus-value line written by generateMergedParams.
   */
  public static final String FD40_PAR_SEPARATOR = "\r\n";

  /**
   * Upper bound of the contact slot scan in toTagCollection and removeContactAids, and the size of
   * the contact exclusion array. The value must not exceed the number of AID_n constants, or
   * valueOf throws IllegalArgumentException.
   */
  public static final int MAX_AID_CONFIGS = 20;

  public static final String AID_DISABLE_CASHBACK_PREFIX = "AID_DISABLE_CASHBACK_";
  public static final int MAX_AID_CONTACTLESS_CONFIGS = 20;

  /**
   * The live configuration. It is a HashMap, so its iteration order is unspecified, and
   * generateMergedParams orders its output by the keys table instead. toTagCollection can remove
   * or rewrite entries here through the block list.
   */
  public final HashMap<ConfigKey, String> values;

  /**
   * Several families of constants are looked up by building their names at run time, for example
   * "AID_CL_FILTER_" + n. The numbered families run from 1 to 20, except AID_TAG, which runs from
   * 1 to 10.
   */
  public enum ConfigKey
  {
    // Main values
    MIN_SALE_AMOUNT, MAX_SALE_AMOUNT, MIN_REFUND_AMOUNT, MAX_REFUND_AMOUNT, MAX_CASHBACK_AMOUNT, MAX_TIP_AMOUNT,
    MERCH_CAT_CODE, ACQUIRER_ID, CURRENCY_CODE, MERCHANT_LANGUAGE, TERMINAL_COUNTRY, FALLBACK_ALLOWED, PIN_BYPASS_ALLOWED, PIN_BYPASS_NO_PROMPT,
    TRANSARMOR_KEY, EMV_ACQUIRER_DATA, MERCHANT_ID, MERCHANT_NAME, POSTAL_CODE,

    // Contactless Values
    ENABLE_CONTACTLESS, SUPPORTED_AIDS, MAX_CONTACTLESS_AMOUNT, MSD_CVM_LIMITS,
    /**
     * The four DRL entries get codes 0131 to 0134 in the keys table. They are not read by
     * toTagCollection.
     */
    DRL_1, DRL_2, DRL_3, DRL_4,

    SALE_ALLOWED, REFUND_ALLOWED,

    ADMIN_PIN, ADMIN_PUK, SERVICE_PUK, GDS_DLDID, DAYLIGHT_CONFIG, SERVICE_PIN, CASHBACK_ALLOWED,
    DEBIT_ALLOWED,

    DECLINE_ON_COMMS_FAILURE, SIMULATE_DECLINE_ON_COMMS_FAIL,
    CVM_MASK,

    EMV_FALLBACK_DISABLE_ICC, EMV_FALLBACK_MSR_LIMIT, MSR_BLOCKED_SERVICECODES,

    FORCE_COMMON_AID,

    // AIDs
    AID_1, AID_2, AID_3, AID_4, AID_5, AID_6, AID_7, AID_8, AID_9, AID_10,
    AID_11, AID_12, AID_13, AID_14, AID_15, AID_16, AID_17, AID_18, AID_19, AID_20,

    // AidTags
    AID_TAG_1, AID_TAG_2, AID_TAG_3, AID_TAG_4, AID_TAG_5, AID_TAG_6, AID_TAG_7, AID_TAG_8, AID_TAG_9,
    AID_TAG_10,

    // Contactless AIDs
    AID_CL_1, AID_CL_2, AID_CL_3, AID_CL_4, AID_CL_5, AID_CL_6, AID_CL_7, AID_CL_8, AID_CL_9, AID_CL_10,
    AID_CL_11, AID_CL_12, AID_CL_13, AID_CL_14, AID_CL_15, AID_CL_16, AID_CL_17, AID_CL_18, AID_CL_19, AID_CL_20,

    // Optional TLVs for AIDs
    AID_OPTIONAL_1, AID_OPTIONAL_2, AID_OPTIONAL_3, AID_OPTIONAL_4, AID_OPTIONAL_5, AID_OPTIONAL_6, AID_OPTIONAL_7, AID_OPTIONAL_8, AID_OPTIONAL_9, AID_OPTIONAL_10,
    AID_OPTIONAL_11, AID_OPTIONAL_12, AID_OPTIONAL_13, AID_OPTIONAL_14, AID_OPTIONAL_15, AID_OPTIONAL_16, AID_OPTIONAL_17, AID_OPTIONAL_18, AID_OPTIONAL_19, AID_OPTIONAL_20,

    // Filter bits for the tags list
    AID_TAG_FILTER_1, AID_TAG_FILTER_2, AID_TAG_FILTER_3, AID_TAG_FILTER_4, AID_TAG_FILTER_5, AID_TAG_FILTER_6, AID_TAG_FILTER_7, AID_TAG_FILTER_8, AID_TAG_FILTER_9, AID_TAG_FILTER_10,
    AID_TAG_FILTER_11, AID_TAG_FILTER_12, AID_TAG_FILTER_13, AID_TAG_FILTER_14, AID_TAG_FILTER_15, AID_TAG_FILTER_16, AID_TAG_FILTER_17, AID_TAG_FILTER_18, AID_TAG_FILTER_19, AID_TAG_FILTER_20,

    // Filter bits for the contactless tags list
    AID_CL_FILTER_1, AID_CL_FILTER_2, AID_CL_FILTER_3, AID_CL_FILTER_4, AID_CL_FILTER_5, AID_CL_FILTER_6, AID_CL_FILTER_7, AID_CL_FILTER_8, AID_CL_FILTER_9, AID_CL_FILTER_10,
    AID_CL_FILTER_11, AID_CL_FILTER_12, AID_CL_FILTER_13, AID_CL_FILTER_14, AID_CL_FILTER_15, AID_CL_FILTER_16, AID_CL_FILTER_17, AID_CL_FILTER_18, AID_CL_FILTER_19, AID_CL_FILTER_20,

    // Exclude bits for contact and contactless
    AID_EXCLUDE_1, AID_EXCLUDE_2, AID_EXCLUDE_3, AID_EXCLUDE_4, AID_EXCLUDE_5, AID_EXCLUDE_6, AID_EXCLUDE_7, AID_EXCLUDE_8, AID_EXCLUDE_9, AID_EXCLUDE_10,
    AID_EXCLUDE_11, AID_EXCLUDE_12, AID_EXCLUDE_13, AID_EXCLUDE_14, AID_EXCLUDE_15, AID_EXCLUDE_16, AID_EXCLUDE_17, AID_EXCLUDE_18, AID_EXCLUDE_19, AID_EXCLUDE_20,
    /**
     * The AID_EMV_EXCLUDE_n keys hold exclusion hex for contact slot n. AID_EXCLUDE_n above serves
     * the contactless pairs instead.
     */
    AID_EMV_EXCLUDE_1, AID_EMV_EXCLUDE_2, AID_EMV_EXCLUDE_3, AID_EMV_EXCLUDE_4, AID_EMV_EXCLUDE_5, AID_EMV_EXCLUDE_6, AID_EMV_EXCLUDE_7, AID_EMV_EXCLUDE_8, AID_EMV_EXCLUDE_9, AID_EMV_EXCLUDE_10,
    AID_EMV_EXCLUDE_11, AID_EMV_EXCLUDE_12, AID_EMV_EXCLUDE_13, AID_EMV_EXCLUDE_14, AID_EMV_EXCLUDE_15, AID_EMV_EXCLUDE_16, AID_EMV_EXCLUDE_17, AID_EMV_EXCLUDE_18, AID_EMV_EXCLUDE_19, AID_EMV_EXCLUDE_20,

    // 1 byte flags
    AID_PARTIAL_1, AID_PARTIAL_2, AID_PARTIAL_3, AID_PARTIAL_4, AID_PARTIAL_5, AID_PARTIAL_6, AID_PARTIAL_7, AID_PARTIAL_8, AID_PARTIAL_9, AID_PARTIAL_10,
    AID_PARTIAL_11, AID_PARTIAL_12, AID_PARTIAL_13, AID_PARTIAL_14, AID_PARTIAL_15, AID_PARTIAL_16, AID_PARTIAL_17, AID_PARTIAL_18, AID_PARTIAL_19, AID_PARTIAL_20,

    // AID CVM
    AID_CVM_MASK_1, AID_CVM_MASK_2, AID_CVM_MASK_3, AID_CVM_MASK_4, AID_CVM_MASK_5, AID_CVM_MASK_6, AID_CVM_MASK_7, AID_CVM_MASK_8, AID_CVM_MASK_9, AID_CVM_MASK_10,
    AID_CVM_MASK_11, AID_CVM_MASK_12, AID_CVM_MASK_13, AID_CVM_MASK_14, AID_CVM_MASK_15, AID_CVM_MASK_16, AID_CVM_MASK_17, AID_CVM_MASK_18, AID_CVM_MASK_19, AID_CVM_MASK_20,
    /**
     * These partial-match flags apply to contactless pairs. AID_PARTIAL_n is the counterpart for
     * contact slots.
     */
    AID_TAG_PARTIAL_1, AID_TAG_PARTIAL_2, AID_TAG_PARTIAL_3, AID_TAG_PARTIAL_4, AID_TAG_PARTIAL_5, AID_TAG_PARTIAL_6, AID_TAG_PARTIAL_7, AID_TAG_PARTIAL_8, AID_TAG_PARTIAL_9, AID_TAG_PARTIAL_10,
    AID_TAG_PARTIAL_11, AID_TAG_PARTIAL_12, AID_TAG_PARTIAL_13, AID_TAG_PARTIAL_14, AID_TAG_PARTIAL_15, AID_TAG_PARTIAL_16, AID_TAG_PARTIAL_17, AID_TAG_PARTIAL_18, AID_TAG_PARTIAL_19, AID_TAG_PARTIAL_20,

    // AID Cashback CVM
    AID_CASHBACK_CVM_MASK_1, AID_CASHBACK_CVM_MASK_2, AID_CASHBACK_CVM_MASK_3, AID_CASHBACK_CVM_MASK_4, AID_CASHBACK_CVM_MASK_5, AID_CASHBACK_CVM_MASK_6, AID_CASHBACK_CVM_MASK_7, AID_CASHBACK_CVM_MASK_8, AID_CASHBACK_CVM_MASK_9, AID_CASHBACK_CVM_MASK_10,
    AID_CASHBACK_CVM_MASK_11, AID_CASHBACK_CVM_MASK_12, AID_CASHBACK_CVM_MASK_13, AID_CASHBACK_CVM_MASK_14, AID_CASHBACK_CVM_MASK_15, AID_CASHBACK_CVM_MASK_16, AID_CASHBACK_CVM_MASK_17, AID_CASHBACK_CVM_MASK_18, AID_CASHBACK_CVM_MASK_19, AID_CASHBACK_CVM_MASK_20,

    /**
     * A value of 1 writes CASHBACK_ALLOWED 0x00 into that contact AID's config. Any other value,
     * including one that does not parse, writes 0x01.
     */
    AID_DISABLE_CASHBACK_1, AID_DISABLE_CASHBACK_2, AID_DISABLE_CASHBACK_3, AID_DISABLE_CASHBACK_4, AID_DISABLE_CASHBACK_5, AID_DISABLE_CASHBACK_6, AID_DISABLE_CASHBACK_7, AID_DISABLE_CASHBACK_8, AID_DISABLE_CASHBACK_9, AID_DISABLE_CASHBACK_10,
    AID_DISABLE_CASHBACK_11, AID_DISABLE_CASHBACK_12, AID_DISABLE_CASHBACK_13, AID_DISABLE_CASHBACK_14, AID_DISABLE_CASHBACK_15, AID_DISABLE_CASHBACK_16, AID_DISABLE_CASHBACK_17, AID_DISABLE_CASHBACK_18, AID_DISABLE_CASHBACK_19, AID_DISABLE_CASHBACK_20,

    /**
     * Hex TLV data, parsed with 2-byte tags and appended as-is to the config blob of contact slot
     * n.
     */
    AID_ADDITIONAL_1, AID_ADDITIONAL_2, AID_ADDITIONAL_3, AID_ADDITIONAL_4, AID_ADDITIONAL_5, AID_ADDITIONAL_6, AID_ADDITIONAL_7, AID_ADDITIONAL_8, AID_ADDITIONAL_9, AID_ADDITIONAL_10,
    AID_ADDITIONAL_11, AID_ADDITIONAL_12, AID_ADDITIONAL_13, AID_ADDITIONAL_14, AID_ADDITIONAL_15, AID_ADDITIONAL_16, AID_ADDITIONAL_17, AID_ADDITIONAL_18, AID_ADDITIONAL_19, AID_ADDITIONAL_20,

    // aids for which pin bypass can be allowed
    ALLOW_PIN_BYPASS_OVERRIDE_AIDS,

    //SRED/DUKPT
    ENC_TYPE_SRED, ENC_FORMAT_SRED, BDKID_SRED, BDKID_PIN, MAC_TX_META_DATA, BDK_ID_TX_META, FORCE_RKI, MSR_CASHBACK_ALLOWED, MERCHANT_PAYMENT_OPERATION_MODE,
    TRANSACTION_OPERATION_MODE, TERMINAL_ID, CVV_SKIP_DISABLED, RND_PINPAD_ENABLED, DENY_COMPROMISED_TX, USE_AUTH_SERVER, AUTH_SERVER_PRIMARY, AUTH_SERVER_SECONDARY, USE_AUTH_AS_COS_FALLBACK,
    TERMINAL_CAPABILITIES_OVERRIDE, FORCED_ACCEPTANCE_ENABLED,  FORCED_ACCEPTANCE_FILTER_ARC, TAG_DEFAULTS, TERMINAL_CONFIG_REGION,
    TX_TYPE_OVERRIDE, GIFT_CARD_BIN_WHITELIST, GIFT_CARD_BIN_WHITELIST_SIG, ALLOW_EXTERNAL_PED, DISALLOW_LIMP_MODE,
    OFFLINE_PAYMENTS_AVAILABLE, OFFLINE_PAYMENTS_DEFAULT_LIMIT,
    OFFLINE_PAYMENTS_DEFAULT_PROMPT_THRESHOLD,
    OFFLINE_PAYMENTS_MAX_DAYS_ALLOWED_OFFLINE,
    OFFLINE_PAYMENTS_TOTAL_PAYMENTS_LIMIT,
    OFFLINE_PAYMENTS_TOTAL_TRANSACTION_COUNT,
    OFFLINE_PAYMENTS_MAX_LIMIT,
    OFFLINE_PAYMENTS_MAX_TOTAL_PAYMENTS_LIMIT,
    OFFLINE_PAYMENTS_SF_MODE_ALLOWED,
    OFFLINE_PAYMENTS_SF_TRY_ONLINE,
    OFFLINE_PAYMENTS_ENTITLEMENT_CHECK_ENABLED,
    RKI_PROTOCOL_VERSION,
    ONLINE_PIN_FORMAT, SPA_CONNECT_TIMEOUT, SPA_READ_TIMEOUT, SPA_ADDITIONAL_LOGOS, DCC_ALLOWED_ICC, DCC_ALLOWED_MS, DCC_ALLOWED_CL, DEBIT_KEY_CODE,
    CONTACTLESS_PROCESS_APP_CANDIDATES_ENABLED,
    SPA_PROFILING, LANGUAGE_SELECTION_ENABLED,
    VISA_CAID_PIN_MASK_ENABLED, ALLOW_ICC_DISABLE,
    DISABLE_MANUAL_CARD_ENTRY,
    TIP1_PERCENTAGE, TIP2_PERCENTAGE, TIP3_PERCENTAGE,
    SPA_OPTIMIZE_SECURE_TOUCH, TRANSACTION_MAC,
    SWIPE_CVV_ENTRY_ENABLED, SWIPE_LAST_FOUR_ENTRY_ENABLED,
    PRINTED_MERCHANT_RECEIPT_LOGO_ENABLED,
    CERTIFICATION_MESSAGING, FISCAL_INVOICE_NUMBER_ENTRY_ENABLED,ENFORCE_CASHBACK_AIDS,
    APPLICATION_PREFERENCE_OVERRIDE,
    INSTALLMENTS_ENTRY_ENABLED,
    MSR_SERVICE_CODE_ENABLED,
    ACCOUNT_SELECTION_FOR_MAESTRO_ENABLED,
    DISABLE_CARD_LOGOS,
    ALWAYS_REQUIRE_SIGNATURE,

    BLOCK_PAYMENTS_PAYMENT_CARD_CONFIG_UNAVAILABLE,

    GREETING_MESSAGE_ON_PRINTED_RECEIPT,
    CLIENT_STAN_RANGE,

    STAN_RANGE_LOWER,
    STAN_RANGE_UPPER,

    REQUIRED_NATIONAL_DOCUMENT_ID_ENABLED,
    OFFLINE_DISABLED_CARD_TYPES,
    CARD_PRESENT_REFUND_CARD_TYPES,
    ENFORCE_ONLINE_CARD_TYPES,
    VOIDING_TIMEFRAME_MS,
    NO_MSR_FALLBACK_CARD_TYPES,
    LIMIT_CARD_TYPE_ENTRY_TYPES,
    INTERAC_APPLICATION_SELECTION,
    ENABLE_PAYMENT_CARD_CONFIG,
    ALLOW_PIN_DISABLE,
    MSR_INCLUDE_TRACK1_AND_TRACK2_SRED,
    MANUAL_ENTRY_FALLBACK_ENABLED,
    IS_COMBINED_CONFIG_ENABLED,
    TERMINAL_TAG_DB,
    MSR_REJECT_TRANSACTION_ON_TRACK2_ERROR, PREAUTH_SUPPORTS_CVM, PAYMENT_PLATFORM_REPORT_ENABLED,
    INVOICE_ID_REGEX,
    PAYMENT_APP_NAME,
    MGMT_PLAN_DOWNLOAD_TIME,
    MGMT_PLAN_DOWNLOAD_WINDOW,
    MTM_UUID,
    VOID_OF_REFUNDS_ENABLED,
    INCREMENTAL_PREAUTH,
    CAPTURE_PREAUTH_ONLY_SMALLER_OR_EQUAL_TO_ORIGINAL_AMOUNT,
    NEXO_REQUEST_CONTAINERS_ENABLED,
    PRIVACY_POLICY,
    NEXO_CONFIG,
    MGMT_PLAN,
    DEBIT_REFUNDS_ENABLED,
    EXTERNAL_AUTH_SERVICE_WHITELIST,
    AID_BLOCK_LIST,
    QUICK_CHIP_DEFAULT_AMOUNT,
    MAX_PURCHASE_LIMIT,
    DISALLOW_ALL_CARD_TRANSACTIONS,
    SEND_TERMINAL_ID_TO_GATEWAY,
    STANDARDS_COMPLIANCE_DATA,
    TERMINAL_RKI_REGION,
    TSC_CURRENT,
    TSC_INCREMENT,
    TSC_LOWER_BOUND,
    TSC_UPPER_BOUND,
    TRANSACTION_RISK_MONITORING_ENABLED,
    QUICK_CHIP_AIDS,
    QUICK_PAY_IDLE_TIMEOUT,
    MAX_TIP_PERCENTAGE,
    TRY_PRINT_AIDS_AS_EXACTLY_DEFINED,
    ALLOW_PIN_BYPASS_FOR_MSR_CARD_LIST,
    DISABLE_SWIPE_FOR_CARDTYPE_ACCOUNTTYPE,
    AID_TERMINAL_CAPABILITY_MASK,
    GENERATE_CANADA_REVERSAL_REF_NUM,
    CONTACTLESS_SCA_ENABLED,
    TERMINAL_CONFIG_PROFILE,
    INTERAC_CARD_REMOVAL_SYS_ERR_ENABLED,
    INTERAC_TRANSPORT_ERROR_VOID_ENABLED,
    IPG_SEL_AC_TYPE_USING_GBF_DCI,
    CURRENT_UTN_TRANSACTION_NUMBER,
    TERMINAL_PREFIX,
    USE_UNIQUE_TRANSACTION_NUMBER,
    NEXO_TELECASH_SIGNATURE_DISCLAIMER,
    ALLOW_UPI_COBRAND,
    BER_TLV_TAG_WHITELIST,
    BER_TLV_TAG_WHITELIST_SIG,
    RESPECT_MERCHANT_ENTITLEMENTS_FOR_SWIPE_AND_MANUAL,
    RESPECT_MERCHANT_ENTITLEMENTS_FOR_US_FDCRCIP_CONTACT_AND_CONTACTLESS,
    GBF_SYNC_ENABLED,
    CREDIT_SURCHARGING_ENABLED,
    CARD_BRANDING,
    NEXO_END_OF_DAY_SETUP_FOR_CERT,
    TMS_BUSY_SECONDS_MAX,
    CURRENT_RECONCILIATION_ID,
    OPEN_RECONCILIATION_ID,
    SYNC_VOIDED_OFFLINE_PAYMENTS,
    GBF_BYPASS_AIDS,
    GBF_PROCESSING_DISABLED,
    DISABLE_CARD_PAYMENTS_NOT_IN_GBF,
    USE_INTERNAL_IPG_ERROR_CODE_MAPPING,
    SB_DETAILED_DEBUG_ENABLED,
    PREFER_AID_FOR_DEBIT_AIDS,
    CANCEL_TRANSACTION_WHEN_SINGLE_TRACK_WITH_EBT_DEBIT,
    GB_LOOKUP_SERVER_FALLBACK,
    QUEUE_PAYMENT_TO_COS_ON_AUTH_PAY_SUCCESS,
    SPA_PROFILING_TAGS,
    USE_AUTH_SERVER_FOR_CASH,
    ZVT_LOGS_ENABLED,
    PAYMENT_VISUAL_REDESIGN,
    AMADIS_KERNEL_ENABLED,
    DECLINE_MAESTRO_MANUAL_ENTRY,
    TERMINAL_GROUP_DATA_ENABLED,
    CASHBACK_NOT_ALLOWED_AIDS,
    USE_AUTH_SERVER_FOR_EXTERNAL_TENDERS,
    OFFLINE_CONTACTLESS_DISABLED_AIDS,
    TENDER_SELECTION_ALGORITHM,
    GBF_BIN_ENABLED,
    CONTACT_TAGS_OVERRIDE,
    CASHADVANCE_NOT_ALLOWED_AIDS,
    RUPAY_BIN_SYNC_ENABLED,
    SEND_PAYMENT_ATTRIBUTES_TO_COS_FOR_CREATE_PAYMENT,
    PRIVACY_PROTECTION_LINK,
    ALPHA_PIN_PAD_ENABLED,
    NUM_PAD_LAYOUT_INJECTION_ENABLED,
    MAX_PAYMENT_THRESHOLD,
    ARG_BIN_SYNC_ENABLED,
    GBF_MULTI_BUCKET_ENABLED,
    ALL_GIFT_CARD_BINS,
    DUPLICATE_PAYMENT_CHECK_TIMEFRAME,
    SYNCHRONOUS_VOID_ENABLED
  }

  static {
    // The LinkedHashMap keeps insertion order, and that order is the line order of
    // generateMergedParams. So TIP1_PERCENTAGE (0181) is written before DRL_1 (0131), even though
    // its code is larger. Keys missing from this table are never written by generateMergedParams.
    Map<ConfigKey, String> temp = new LinkedHashMap<ConfigKey, String>();
    temp.put(ConfigKey.MIN_SALE_AMOUNT, "0001");
    temp.put(ConfigKey.MAX_SALE_AMOUNT, "0002");
    temp.put(ConfigKey.MIN_REFUND_AMOUNT, "0003");
    temp.put(ConfigKey.MAX_REFUND_AMOUNT, "0004");
    temp.put(ConfigKey.MAX_CASHBACK_AMOUNT, "0008");
    temp.put(ConfigKey.MAX_TIP_AMOUNT, "0010");
    temp.put(ConfigKey.SALE_ALLOWED, "0017");
    temp.put(ConfigKey.REFUND_ALLOWED, "0018");
    temp.put(ConfigKey.CURRENCY_CODE, "0035");

    temp.put(ConfigKey.MERCHANT_NAME, "0049");
    temp.put(ConfigKey.POSTAL_CODE, "0053");


    temp.put(ConfigKey.ADMIN_PIN, "0054");
    temp.put(ConfigKey.ADMIN_PUK, "0055");

    temp.put(ConfigKey.MERCHANT_LANGUAGE, "0056");
    temp.put(ConfigKey.FALLBACK_ALLOWED, "0059");
    temp.put(ConfigKey.PIN_BYPASS_ALLOWED, "0060");
    temp.put(ConfigKey.TERMINAL_COUNTRY, "0062");
    temp.put(ConfigKey.CASHBACK_ALLOWED, "0068");
    temp.put(ConfigKey.MERCH_CAT_CODE, "0100");

    temp.put(ConfigKey.SERVICE_PIN, "0101");
    temp.put(ConfigKey.SERVICE_PUK, "0102");

    temp.put(ConfigKey.SUPPORTED_AIDS, "0150");

    // Contactless keys.
    temp.put(ConfigKey.MAX_CONTACTLESS_AMOUNT, "0110");
    temp.put(ConfigKey.MSD_CVM_LIMITS, "0111");
    temp.put(ConfigKey.ENABLE_CONTACTLESS, "0112");

    // Load all the tags.  (Currently the system allows for up to 10)
    temp.put(ConfigKey.AID_TAG_1, "0121");
    temp.put(ConfigKey.AID_TAG_2, "0122");
    temp.put(ConfigKey.AID_TAG_3, "0123");
    temp.put(ConfigKey.AID_TAG_4, "0124");
    temp.put(ConfigKey.AID_TAG_5, "0125");
    temp.put(ConfigKey.AID_TAG_6, "0126");
    temp.put(ConfigKey.AID_TAG_7, "0127");
    temp.put(ConfigKey.AID_TAG_8, "0128");
    temp.put(ConfigKey.AID_TAG_9, "0129");
    temp.put(ConfigKey.AID_TAG_10, "0130");

    //Load tip percentage values
    temp.put(ConfigKey.TIP1_PERCENTAGE, "0181");
    temp.put(ConfigKey.TIP2_PERCENTAGE, "0182");
    temp.put(ConfigKey.TIP3_PERCENTAGE, "0183");

    // Required Dynamic Reader limits for contactless. 4 are supported.
    temp.put(ConfigKey.DRL_1, "0131");
    temp.put(ConfigKey.DRL_2, "0132");
    temp.put(ConfigKey.DRL_3, "0133");
    temp.put(ConfigKey.DRL_4, "0134");

    temp.put(ConfigKey.GDS_DLDID, "0207");
    temp.put(ConfigKey.DAYLIGHT_CONFIG, "0208");

    // Start of configuration for EMV
    temp.put(ConfigKey.EMV_ACQUIRER_DATA, "E000");

    // All the possible contact AIDs.
    temp.put(ConfigKey.AID_1, "E001");
    temp.put(ConfigKey.AID_2, "E002");
    temp.put(ConfigKey.AID_3, "E003");
    temp.put(ConfigKey.AID_4, "E004");
    temp.put(ConfigKey.AID_5, "E005");
    temp.put(ConfigKey.AID_6, "E006");
    temp.put(ConfigKey.AID_7, "E007");
    temp.put(ConfigKey.AID_8, "E008");
    temp.put(ConfigKey.AID_9, "E009");
    temp.put(ConfigKey.AID_10, "E010");

    temp.put(ConfigKey.AID_11, "E011");
    temp.put(ConfigKey.AID_12, "E012");
    temp.put(ConfigKey.AID_13, "E013");
    temp.put(ConfigKey.AID_14, "E014");
    temp.put(ConfigKey.AID_15, "E015");
    temp.put(ConfigKey.AID_16, "E016");
    temp.put(ConfigKey.AID_17, "E017");
    temp.put(ConfigKey.AID_18, "E018");
    temp.put(ConfigKey.AID_19, "E019");
    temp.put(ConfigKey.AID_20, "E020");

    temp.put(ConfigKey.MERCHANT_ID, "F001");
    temp.put(ConfigKey.ACQUIRER_ID, "F002");

    // The wrapper makes the shared table read-only. temp is not kept anywhere else, so the table
    // cannot change after class initialisation.
    keys = Collections.unmodifiableMap(temp);
  }


  public ConfigKeys()
  {
    this.values = new HashMap<>();
  }

  public ConfigKeys(ConfigKeys source)
  {
    // HashMap.clone copies the mappings but not the keys or values. Enum keys and String values
    // are immutable, so later setParam or removeParam calls on either object do not affect the
    // other.
    this.values = (HashMap<ConfigKeys.ConfigKey, String>) source.values.clone();
  }

  public boolean isEmpty()
  {
    return this.values.isEmpty();
  }

  /**
   * The boolean flags select sections exactly as in toTagCollection. toEmvPacket then writes them
   * in the order EMV, contactless, custom.
   */
  public byte[] toEmvParams(boolean includeCustoms, boolean includeEmvConfig, boolean includeContact, boolean includeContactless)
  {
    // Calling this has a side effect: when AID_BLOCK_LIST is set, blocked AIDs are removed from
    // this object's values, and they stay removed.
    TlvCollection collection = toTagCollection(includeCustoms, includeEmvConfig, includeContact, includeContactless);
    return ConfigKeys.toEmvPacket(collection.getEmvEntries(), collection.getCustomEntries(), collection.getContactlessEntries());
  }

  /**
   * Convert this card configuration to EMV configuration.
   */
  public TlvCollection toTagCollection(boolean includeCustoms, boolean includeEmvConfig, boolean includeContact, boolean includeContactless)
  {
    // tlvEntries holds all the EMV relevant tags.
    LinkedList<TlvEntry> tlvEntries = new LinkedList<>();

    // customEntries holds all the RBA and other custom tags.
    LinkedList<TlvEntry> customEntries = new LinkedList<>();

    // Only the contactless branch fills this list. Its entries are created with the extra boolean
    // argument set to true.
    LinkedList<TlvEntry> contactlessEntries = new LinkedList<>();

    // Remove the AIDs on the block list
    if(includeContact) {
      // The block list must be applied before the AID loops below so that blocked AIDs are not
      // emitted. Contact removal deletes whole AID_n params, while contactless removal blanks
      // entries inside SUPPORTED_AIDS.
      applyAidBlockList(true);
    }
    if(includeContactless) {
      applyAidBlockList(false);
    }
    // Load the common configuration values and build that packet.
    // These tags are needed for both contact and contactless EMV transactions.
    if (includeEmvConfig || includeContactless)
    {
      // Get the currency code and the terminal country code.
      if (this.values.containsKey(ConfigKey.CURRENCY_CODE))
      {
        // The stored decimal string becomes two BCD bytes, for example "1234" gives 0x12 0x34. A
        // value that does not parse throws NumberFormatException out of this method.
        tlvEntries.add(new TlvEntry(AidUtils.TRANSACTION_CURRENCY_CODE,
            intToBcd(Integer.parseInt(this.getParam(ConfigKey.CURRENCY_CODE)))));
      }
      if (this.values.containsKey(ConfigKey.TERMINAL_COUNTRY))
      {
        tlvEntries.add(new TlvEntry(AidUtils.TERMINAL_COUNTRY_CODE, intToBcd(Integer.parseInt(this.getParam(ConfigKey.TERMINAL_COUNTRY)))));
      }
    }

    // Convert the contact emv tags if any.  First the data that goes on the tlvEntries list.
    if (includeEmvConfig)
    {
      // Pull out the acquirer specific configuration data.
      if (this.values.containsKey(ConfigKey.EMV_ACQUIRER_DATA))
      {
        // The acquirer record has seven fields: threshold, target percentage, maximum target
        // percentage, and then the hex fields for terminal type, merchant category code, terminal
        // capabilities and additional capabilities. split drops trailing empty strings, so a
        // record ending in "^" yields six parts and the whole block is skipped silently.
        String[] acquirerParts = this.getParam(ConfigKey.EMV_ACQUIRER_DATA).split("\\^");
        // There must be 7 parts to the data.
        if (acquirerParts != null && acquirerParts.length == 7)
        {
          Integer randomTransactionSelectionThreshold = null;
          Integer randomTransactionSelectionTargetPercentage = null;
          Integer randomTransactionSelectionMaxTargetPercentage = null;
          // All three numbers are parsed in one try block. A failure leaves that number and the
          // ones after it null, so "10^x^50^..." emits only the threshold.
          try
          {
            randomTransactionSelectionThreshold = Integer.parseInt(acquirerParts[0]);
            randomTransactionSelectionTargetPercentage = Integer.parseInt(acquirerParts[1]);
            randomTransactionSelectionMaxTargetPercentage = Integer.parseInt(acquirerParts[2]);
          }
          catch (NumberFormatException ex)
          {
            // NO-OP
          }
          // Add the data that was parsed if it wasn't null.
          if (randomTransactionSelectionThreshold != null)
          {
            tlvEntries.add(new TlvEntry(AidUtils.RANDOM_TX_THRESHOLD,
                ByteEncoder.encodeInt(randomTransactionSelectionThreshold, ByteEncoder.ByteOrder.BIG)));
          }
          if (randomTransactionSelectionTargetPercentage != null)
          {
            tlvEntries.add(new TlvEntry(AidUtils.RANDOM_TX_TARGET_PERCENTAGE,
                ByteEncoder.encodeInt(randomTransactionSelectionTargetPercentage, ByteEncoder.ByteOrder.BIG)));
          }
          if (randomTransactionSelectionMaxTargetPercentage != null)
          {
            tlvEntries.add(new TlvEntry(AidUtils.RANDOM_TX_MAX_TARGET_PERCENTAGE,
                ByteEncoder.encodeInt(randomTransactionSelectionMaxTargetPercentage, ByteEncoder.ByteOrder.BIG)));
          }

          //Parse the RBA terminal Capabilities
          tlvEntries.add(new TlvEntry(AidUtils.TERMINAL_TYPE, AidUtils.hexToBytes(acquirerParts[3])));
          // Fields 3 to 6 are decoded from hex as raw bytes and are always emitted once the record
          // has seven parts.
          tlvEntries.add(new TlvEntry(AidUtils.MERCHANT_CATEGORY_CODE, AidUtils.hexToBytes(acquirerParts[4])));
          tlvEntries.add(new TlvEntry(AidUtils.TERMINAL_CAPABILITIES, AidUtils.hexToBytes(acquirerParts[5])));
          tlvEntries.add(new TlvEntry(AidUtils.ADDITIONAL_TERMINAL_CAPABILITIES, AidUtils.hexToBytes(acquirerParts[6])));
        }
      }

      // The stored hex is emitted unchanged.
      if (this.values.containsKey(ConfigKey.DECLINE_ON_COMMS_FAILURE))
      {
        tlvEntries.add(new TlvEntry(AidUtils.TAA_DECLINE_ON_COMMS_FAIL, AidUtils.hexToBytes(getParam(ConfigKey.DECLINE_ON_COMMS_FAILURE))));
      }

      // This global mask goes to the EMV section. Per-AID masks go inside each contact AID's
      // config blob instead.
      if(this.values.containsKey(ConfigKey.CVM_MASK)){
        tlvEntries.add(new TlvEntry(AidUtils.APPLICATION_CVM_MASK,AidUtils.hexToBytes(getParam(ConfigKey.CVM_MASK))));
      }

    }
    // These tags all go on the customEntries list specific to custom and RBA configurations.
    if (includeCustoms)
    {
      addCustomConfigTags(customEntries);
    }

    // Contact AID configuration.
    if (includeContact)
    {
      // Indexed by aidCount, the position among emitted AIDs, not by slot number. This keeps
      // exclusions aligned with the emitted AIDs when slots are empty or skipped.
      TlvEntry[] tlvExclusions = new TlvEntry[MAX_AID_CONFIGS];
      boolean hasExclusions = false;

      List<TlvEntry> aidsList = new LinkedList<TlvEntry>();
      List<TlvEntry> aidsConfigList = new LinkedList<TlvEntry>();
      List<TlvEntry> aidsPartialList = new LinkedList<TlvEntry>();

      int aidCount = 0; // count aids used
      // Gaps between slots are allowed. With only AID_1 and AID_4 set, aidCount ends at 2, and
      // AID_4 takes position 1.
      for (int sectionNum = 1; sectionNum <= MAX_AID_CONFIGS; sectionNum++)
      {
        ConfigKey configKey = ConfigKey.valueOf(AID_PREFIX + sectionNum);
        if (this.values.containsKey(configKey))
        {
          // AID is stored as [AID^FloorLimit^DDOL^TDOL^AC_DEFAULT^AC_DENIAL^AC_ONLINE^VERSION#] in hex.
          String[] aidParts = this.values.get(configKey).split("\\^");
          // Expected layout: AID^FloorLimit^DDOL^TDOL^TAC default^TAC denial^TAC online^version
          // followed by one terminating character. Records without exactly 8 parts are skipped and
          // not counted.
          if (aidParts != null && aidParts.length == 8)
          {
            // Set the AID tag list.
            aidsList.add(new TlvEntry(AidUtils.AIDS_LIST, AidUtils.hexToBytes(aidParts[0])));

            // Set the common AID configuration data.
            ByteArrayOutputStream aidConfigStream = new ByteArrayOutputStream();
            // ByteArrayOutputStream.write(byte[]) is inherited from OutputStream, which declares
            // IOException. That is why every write here sits in a try block.
            try
            {
              // A floor limit that is not numeric falls back to 0, and the AID is still emitted.
              Integer floorLimit = 0;
              try
              {
                floorLimit = Integer.parseInt(aidParts[1]);
              }
              catch (NumberFormatException ignored)
              {}

              // Order of tags inside the blob: AID, floor limit, DDOL, TDOL, the three action
              // codes and version. After them come the optional CVM mask, cashback CVM mask, PIN
              // bypass, cashback flag, additional TLVs and the quick chip flag.
              aidConfigStream.write(new TlvEntry(AidUtils.APPLICATION_IDENTIFIER_AID_TERMINAL, AidUtils.hexToBytes(aidParts[0])).toBytes());
              aidConfigStream.write(new TlvEntry(AidUtils.TERMINAL_FLOOR_LIMIT, ByteEncoder.encodeInt(floorLimit)).toBytes());
              aidConfigStream.write(new TlvEntry(AidUtils.DYNAMIC_DATA_AUTHENTICATION_DATA_OBJECT_LIST_DDOL, AidUtils.hexToBytes(aidParts[2])).toBytes());
              aidConfigStream.write(new TlvEntry(AidUtils.TRANSACTION_CERTIFICATE_DATA_OBJECT_LIST_TDOL, AidUtils.hexToBytes(aidParts[3])).toBytes());
              aidConfigStream.write(new TlvEntry(AidUtils.TERMINAL_ACTION_CODE_DEFAULT, AidUtils.hexToBytes(aidParts[4])).toBytes());
              aidConfigStream.write(new TlvEntry(AidUtils.TERMINAL_ACTION_CODE_DENIAL, AidUtils.hexToBytes(aidParts[5])).toBytes());
              aidConfigStream.write(new TlvEntry(AidUtils.TERMINAL_ACTION_CODE_ONLINE, AidUtils.hexToBytes(aidParts[6])).toBytes());
              // The last character of the version field is dropped before hex decoding. For
              // example "008C#" becomes 008C.
              aidConfigStream.write(new TlvEntry(AidUtils.APPLICATION_VERSION_NUMBER,
                  AidUtils.hexToBytes(aidParts[7].substring(0, aidParts[7].length() - 1))).toBytes());
            }
            catch (IOException e)
            {
              e.printStackTrace();
            }

            // Set Bit-mask for CVM requirements for the AID.
            configKey = ConfigKey.valueOf("AID_CVM_MASK_" + sectionNum);
            if (configKey != null && values.containsKey(configKey))
            {
              try
              {
                // The per-AID mask hex is decoded with ByteEncoder.decodeHex and written as its
                // own TLV inside the blob.
                aidConfigStream.write(new TlvEntry(AidUtils.APPLICATION_CVM_MASK, ByteEncoder.decodeHex(values.get(configKey))).toBytes());
              }
              catch (IOException e)
              {
                e.printStackTrace();
              }
            }

            // Set Bit-mask for Cashback CVM requirements for the AID.
            configKey = ConfigKey.valueOf("AID_CASHBACK_CVM_MASK_" + sectionNum);
            if (configKey != null && values.containsKey(configKey))
            {
              try
              {
                aidConfigStream.write(new TlvEntry(AidUtils.AIDS_CASHBACK_CVM_MASK, ByteEncoder.decodeHex(values.get(configKey))).toBytes());
              }
              catch (IOException e)
              {
                e.printStackTrace();
              }
            }

            // Writes a PIN bypass TLV into this AID's blob only when bypass is not globally
            // enabled and this AID is on the override list.
            processApplicationSpecificPinBypassAllowed(aidParts[0], aidConfigStream);

            configKey = ConfigKey.valueOf(AID_DISABLE_CASHBACK_PREFIX + sectionNum);
            if (configKey != null && values.containsKey(configKey))
            {
              try
              {
                Integer disableCashback = 0;

                try
                {
                  disableCashback = Integer.parseInt((values.get(configKey)));
                }
                catch (NumberFormatException e)
                {}

                // The flag is inverted: disableCashback 1 gives 0x00, and every other value,
                // including the fallback 0, gives 0x01.
                aidConfigStream.write(new TlvEntry(AidUtils.CASHBACK_ALLOWED, new byte[]{(byte)(disableCashback == 1 ? 0 : 1)}).toBytes());
              }
              catch (IOException e)
              {
                e.printStackTrace();
              }
            }


            configKey = ConfigKey.valueOf("AID_ADDITIONAL_" + sectionNum);
            if (configKey != null && values.containsKey(configKey)) {
              try {
                String rawValue = values.get(configKey);
                // The value is parsed with a tag size of 2. EMV entries are re-serialised first,
                // then custom entries. Any exception is printed and the remaining additional TLVs
                // are lost, but entries already written stay and the AID is still emitted.
                TlvCollection collection = TlvCollection.parse(AidUtils.hexToBytes(rawValue), 2);
                for(TlvEntry entry: collection.getEmvEntries()) {
                  aidConfigStream.write(entry.toBytes());
                }
                for(TlvEntry entry: collection.getCustomEntries()) {
                  aidConfigStream.write(entry.toBytes());
                }
              }catch (Exception e) {
                e.printStackTrace();
              }
            }
            //Set Bit-mask for Quick Chip configuration AID
            if (this.values.containsKey(ConfigKey.QUICK_CHIP_AIDS))
            {
              String quickChipAIDS = this.values.get(ConfigKey.QUICK_CHIP_AIDS);
              if (quickChipAIDS != null)
              {
                // Membership is a plain substring search on the whole QUICK_CHIP_AIDS text, so no
                // particular separator is required between listed AIDs.
                int index = quickChipAIDS.indexOf(aidParts[0]);
                if (index >= 0)
                {
                  try
                  {
                    aidConfigStream.write(new TlvEntry(AidUtils.QUICK_CHIP_TX, new byte[]{0x01}).toBytes());
                  }
                  catch (IOException e)
                  {
                    e.printStackTrace();
                  }
                }
              }
            }

            // Add the AID configuration to the config list.
            aidsConfigList.add(new TlvEntry(AidUtils.AIDS_CONFIG, aidConfigStream.toByteArray()));

            // Set this AID as a full AID or partial AID
            int partialValue = 0x01;
            // The flag defaults to 0x01. Only a value that parses to exactly 0 gives 0x00, and
            // text that does not parse keeps 0x01.
            configKey = ConfigKey.valueOf("AID_PARTIAL_" + sectionNum);
            if (configKey != null && this.values.containsKey(configKey))
            {
              Integer partial = null;

              try
              {
                partial = Integer.parseInt((this.values.get(configKey)));
              }
              catch (NumberFormatException e)
              {
                // NO - OP
              }

              if (partial != null && partial == 0)
              {
                partialValue = 0x00;
              }
            }
            aidsPartialList.add(new TlvEntry(AidUtils.AIDS_PARTIAL, new byte[]{(byte)partialValue}));

            // Add the EMV Exclusions if present for the AID.
            configKey = ConfigKey.valueOf("AID_EMV_EXCLUDE_" + sectionNum);
            // Exclusion hex with an odd number of characters is ignored for this AID. An
            // even-length value, including an empty one, sets hasExclusions.
            if (configKey != null && this.values.containsKey(configKey))
            {
              String hexExclusions = this.values.get(configKey);
              if (hexExclusions.length() % 2 == 0)
              {
                hasExclusions = true;
                tlvExclusions[aidCount] = new TlvEntry(AidUtils.AIDS_EXCLUDE_FILTER, false, ByteEncoder.decodeHex(hexExclusions));
              }
            }

            // Next AID.
            aidCount++;
          }
        }
      }

      // If any of the tags are found, put them in the array.
      if (aidCount > 0)
      {
        // Finally load the data into the customEntries list.
        customEntries.add(new TlvEntry(AidUtils.AIDS_LENGTH, new byte[]{(byte) aidCount}));
        // The output is grouped by kind: the count byte, every AID, every config blob, then every
        // partial flag. The i-th entry of each group belongs to the same AID. The count is cast to
        // a byte.
        for (TlvEntry singleAid : aidsList)
        {
          customEntries.add(singleAid);
        }
        for (TlvEntry singleConfig : aidsConfigList)
        {
          customEntries.add(singleConfig);
        }
        for (TlvEntry singlePartial : aidsPartialList)
        {
          customEntries.add(singlePartial);
        }

        // Now load any exclusion bytes.
        if (hasExclusions)
        {
          // Exclusions go to the EMV list, not the custom list. Once any AID has one, every
          // emitted AID gets an entry, empty where none was given, so positions stay matched.
          for (int i = 0; i < aidCount; i++)
          {
            TlvEntry entry = tlvExclusions[i];
            if (entry != null)
            {
              tlvEntries.add(entry);
            }
            else
            {
              tlvEntries.add(new TlvEntry(AidUtils.AIDS_EXCLUDE_FILTER, false, new byte[0]));
            }
          }
        }
      }
    }

    // Process contactless configuration.
    if (includeContactless)
    {
      // Set to contactless tlvEntries.
      customEntries.add(new TlvEntry(AidUtils.CONFIG_TYPE, AidUtils.ConfigType.CONTACTLESS.getBytes()));

      // The CONFIG_TYPE marker above is added even when SUPPORTED_AIDS is missing, in which case
      // no contactless AID data follows.
      if (this.values.containsKey(ConfigKey.SUPPORTED_AIDS))
      {
        // Supported AIDs are stored in pairs; the AID is the first value of each pair.
        String[] aidParts = this.getParam(ConfigKey.SUPPORTED_AIDS).split("\\^");
        // SUPPORTED_AIDS holds pairs, with AIDs at even indexes. After the block list runs,
        // blocked AIDs are empty strings there. An empty parameter still splits to one element, so
        // getAidCount returns 0.
        if (aidParts.length > 0)
        {
          // Count the AIDs that are not blank.
          int numberOfAids = this.getAidCount(aidParts);

          // getAidCount uses the same non-blank rule as the loop below. The arrays are sized by
          // it, so both places must keep that rule identical.
          contactlessEntries.add(new TlvEntry(AidUtils.AIDS_LENGTH, true, new byte[]{(byte) numberOfAids}));

          // Now, each of the elements in the supportedAids[] array has its own data.
          TlvEntry[] aidList = new TlvEntry[numberOfAids];
          TlvEntry[] aidConfigList = new TlvEntry[numberOfAids];
          TlvEntry[] aidPartialList = new TlvEntry[numberOfAids];
          TlvEntry[] aidTagFilterList = new TlvEntry[numberOfAids];
          TlvEntry[] aidFilterList = new TlvEntry[numberOfAids];
          TlvEntry[] aidOptionalList = new TlvEntry[numberOfAids];
          TlvEntry[] aidExcludeFilterList = new TlvEntry[numberOfAids];
          boolean hasExclusions = false;

          // The next index is used when filling arrays because not all AIDs will be loaded.
          int aidIndex = 0;

          // Now fill in the arrays.
          for (int i = 0, clConfigNumber = 0; i < aidParts.length; i += 2, clConfigNumber++)
          {
            // clConfigNumber counts every pair, blank ones included, so per-AID keys stay tied to
            // the pair's position. In "A^x^^y^C^z", C reads AID_CL_3 and the other _3 keys but is
            // stored at aidIndex 1.
            String currentAid = aidParts[i];
            if (currentAid.trim().length() == 0)
            {
              continue;
            }

            // Get the AID and save it.
            aidList[aidIndex] = new TlvEntry(AidUtils.AIDS_LIST, true, AidUtils.hexToBytes(currentAid));

            // Index of the quick chip tag in the config data, -1 if it was not added
            int cvnTagIndex = -1;

            // Create default configuration tag.  The tag of this tlv won't vary.  This tag will be updated later.
            aidConfigList[aidIndex] = new TlvEntry(AidUtils.AIDS_CONFIG, true, new byte[]{});

            // Now check if any specific values have been set.
            ConfigKey configKey = ConfigKey.valueOf("AID_CL_" + (clConfigNumber + 1));
            // Without an AID_CL_n value the config stays empty, and cvnTagIndex stays -1, so no
            // mask is inserted later.
            if (configKey != null && this.values.containsKey(configKey))
            {
              String value = this.values.get(configKey);
              byte[] configData = AidUtils.hexToBytes(value);

              if (this.values.containsKey(ConfigKey.QUICK_CHIP_AIDS))
              {
                String quickChipAids = this.values.get(ConfigKey.QUICK_CHIP_AIDS);
                if (quickChipAids != null)
                {
                  // Set Bit-mask for quick chip flag
                  int index = quickChipAids.indexOf(currentAid);
                  if (index >= 0)
                  {
                    // The stored config is parsed into records, the quick chip record is appended,
                    // and the result is re-encoded. findIndex then records the new record's
                    // position for insertMask.
                    TlvList tlvList = TlvList.parse(configData, CONTACTLESS_TAG_LENGTH);
                    tlvList.addRecord(new CardUtils(AidUtils.QUICK_CHIP_TX.getBytes(), new byte[]{0x01}));
                    configData = tlvList.encode(CONTACTLESS_TAG_LENGTH);
                    cvnTagIndex = tlvList.findIndex(AidUtils.QUICK_CHIP_TX.getBytes());
                  }
                }
              }
              // Now store the potentially modified config data to the configuration tag at the end of the TLV.
              aidConfigList[aidIndex].setValue(configData);
            }

            // By default, this will be an empty array indicating there isn't any data.
            aidOptionalList[aidIndex] = new TlvEntry(AidUtils.AIDS_OPTIONAL, true, new byte[]{});

            // Now check if any optional TLV have been set.
            configKey = ConfigKey.valueOf("AID_OPTIONAL_" + (clConfigNumber + 1));
            // When a quick chip record was added, insertMask puts "0000" at that tag's position so
            // the optional data keeps one 2-byte entry per config tag.
            if (configKey != null && this.values.containsKey(configKey))
            {
              String value = this.values.get(configKey);
              if (value != null)
              {
                // Insert a zero mask at the position of the quick chip tag
                value = insertMask(value, cvnTagIndex, "0000");
              }
              byte[] configData = AidUtils.hexToBytes(value);
              aidOptionalList[aidIndex].setValue(configData);
            }

            // Set this AID as a full AID or partial AID
            int partialValue = 0x01;
            // Contactless pairs use AID_TAG_PARTIAL_n, with the same rule as contact: only a value
            // parsing to 0 gives 0x00.
            configKey = ConfigKey.valueOf("AID_TAG_PARTIAL_" + (clConfigNumber + 1));
            if (configKey != null && this.values.containsKey(configKey))
            {
              Integer partial = null;

              try
              {
                partial = Integer.parseInt((this.values.get(configKey)));
              }
              catch (NumberFormatException e)
              {
                // NO - OP
              }

              if (partial != null && partial == 0)
              {
                partialValue = 0x00;
              }
            }
            aidPartialList[aidIndex] = new TlvEntry(AidUtils.AIDS_PARTIAL, true, new byte[]{(byte)partialValue});


            // Set the tag filter.  This will be all zeros unless there is data.
            byte tagFilter = 0x00;
            // Only a value of exactly two hex characters is used. Any other length leaves the
            // filter at 0x00.
            configKey = ConfigKey.valueOf("AID_TAG_FILTER_" + (clConfigNumber + 1));
            if (configKey != null && this.values.containsKey(configKey))
            {
              String value = this.values.get(configKey);
              if (value.length() == 2)
              {
                tagFilter = ByteEncoder.decodeHex(value)[0];
              }
            }
            aidTagFilterList[aidIndex] = new TlvEntry(AidUtils.AIDS_TXTYPE_FILTER, true, new byte[]{tagFilter});

            // Set the AID's CL filter.  This will be an empty array unless there is contents.
            TlvEntry clFilter = new TlvEntry(AidUtils.AIDS_FILTER, true, new byte[]{});
            // An empty value leaves the filter empty. Otherwise a "0000" mask is inserted at the
            // quick chip position, as for the optional data.
            configKey = ConfigKey.valueOf("AID_CL_FILTER_" + (clConfigNumber + 1));
            if (configKey != null && this.values.containsKey(configKey))
            {
              String value = this.values.get(configKey);
              if (value.length() > 0)
              {
                // Insert a zero mask at the position of the quick chip tag
                value = insertMask(value, cvnTagIndex, "0000");
                clFilter.setValue(ByteEncoder.decodeHex(value));
              }
            }
            aidFilterList[aidIndex] = clFilter;

            // Set the exclusions.  These are only output if any of the AIDs have exclusions.
            TlvEntry excFilter = new TlvEntry(AidUtils.AIDS_EXCLUDE_FILTER, true, new byte[]{});
            // As on the contact side, odd-length hex is ignored. Here the empty entry is created
            // up front, so every pair already has one.
            configKey = ConfigKey.valueOf("AID_EXCLUDE_" + (clConfigNumber + 1));
            if (configKey != null && this.values.containsKey(configKey))
            {
              String hexExclusions = this.values.get(configKey);
              if (hexExclusions.length() % 2 == 0)
              {
                hasExclusions = true;
                excFilter.setValue(ByteEncoder.decodeHex(hexExclusions));
              }
            }
            aidExcludeFilterList[aidIndex] = excFilter;

            // Set up the next AID spot in the array.  This is important since empty or blank AIDs are skipped.
            aidIndex++;
          }

          // Add all the AIDs, config, and filter data to the final output.
          for (TlvEntry aid : aidList)
          {
            // The AIDs are output first, then configs, partial flags, tag filters and filters.
            // Each array holds one entry per non-blank AID in the same order.
            contactlessEntries.add(aid);
          }
          for (TlvEntry aidConfig : aidConfigList)
          {
            contactlessEntries.add(aidConfig);
          }
          for (TlvEntry aidPartial : aidPartialList)
          {
            contactlessEntries.add(aidPartial);
          }
          for (TlvEntry aidTag : aidTagFilterList)
          {
            contactlessEntries.add(aidTag);
          }
          for (TlvEntry aidFilter : aidFilterList)
          {
            contactlessEntries.add(aidFilter);
          }
          // The optional group is dropped for all AIDs if any AID fails the check. For example, a
          // config holding 3 tags needs exactly 6 bytes of optional data.
          if (validateOptional(aidConfigList, aidOptionalList))
          {
            for (TlvEntry aidOptional : aidOptionalList)
            {
              contactlessEntries.add(aidOptional);
            }
          }
          // Exclusion entries are written only if at least one AID had a valid exclusion value.
          if (hasExclusions)
          {
            for (TlvEntry aidExclude : aidExcludeFilterList)
            {
              if (aidExclude != null)
              {
                contactlessEntries.add(aidExclude);
              }
              else
              {
                contactlessEntries.add(new TlvEntry(AidUtils.AIDS_EXCLUDE_FILTER, true, new byte[]{}));
              }
            }
          }
        }
      }
    }

    // Add all the entries into the TlvCollection.
    TlvCollection tlvCollection = new TlvCollection();
    // The three lists are merged here. toEmvParams separates them again through getEmvEntries,
    // getCustomEntries and getContactlessEntries.
    tlvCollection.addAll(tlvEntries);
    tlvCollection.addAll(customEntries);
    tlvCollection.addAll(contactlessEntries);
    return tlvCollection;
  }

  /**
   * Each tag position counts as 4 hex characters. With "11112222", index 1 and mask "0000", the
   * result is "111100002222". An index equal to the length appends the mask. An index of -1, an
   * index past the end, or a null value returns the input unchanged.
   */
  public static String insertMask(String rawValue, int cvnTagIndex, String mask)
  {
    if (cvnTagIndex >= 0 && rawValue != null) // Quick Chip: if cvn presents, insert ZEROS mask.
      {
        if (rawValue.length() >= (cvnTagIndex * 4)) {
          StringBuilder sb = new StringBuilder();
          sb.append(rawValue.substring(0, cvnTagIndex * 4));
          sb.append(mask);
          if (rawValue.length() > (cvnTagIndex * 4)) {
            sb.append(rawValue.substring(cvnTagIndex * 4));
          }
          rawValue = sb.toString();
        }
      }

    return rawValue;
  }

  /**
   * Acts only when PIN_BYPASS_ALLOWED is absent or not 1. If the AID appears as a substring of
   * ALLOW_PIN_BYPASS_OVERRIDE_AIDS, it writes PIN_BYPASS_ALLOWED 0x01 to out. When bypass is
   * globally enabled, the global flag is sent by addCustomConfigTags instead.
   */
  public void processApplicationSpecificPinBypassAllowed(String aid, ByteArrayOutputStream out)
  {
    if (!isParamTrue(ConfigKeys.ConfigKey.PIN_BYPASS_ALLOWED))
    {
      String bypassAllowedAids = this.values.get(ConfigKeys.ConfigKey.ALLOW_PIN_BYPASS_OVERRIDE_AIDS);
      if (bypassAllowedAids != null)
      {
        int index = bypassAllowedAids.indexOf(aid);
        if (index >= 0)
        {
          try
          {
            out.write(new TlvEntry(AidUtils.PIN_BYPASS_ALLOWED, new byte[]{0x01}).toBytes());
          }
          catch (IOException e)
          {
            e.printStackTrace();
          }
        }
      }
    }
  }

  // This should:
  // - For contact:
  //    look up AID_n params that match the aid blocklist and
  //      remove those params
  // - For contactless:
  //    look up SUPPORTED_AIDS param and remove matching aids
  //    from the SUPPORTED_AIDS param.
  //
  public void applyAidBlockList(boolean isContact) {
    if (this.values.containsKey(ConfigKey.AID_BLOCK_LIST))
    {
      // The list is split on '^' into a HashSet, so blocking needs an exact, case-sensitive match
      // of the whole AID string. The substring tests used elsewhere do not apply here.
      String[] blockedList = this.values.get(ConfigKey.AID_BLOCK_LIST).split("\\^");
      Set<String> blockedSet = new HashSet<>(Arrays.asList(blockedList));
      if (isContact) {
        removeContactAids(blockedSet);
      } else {
        removeContactlessAids(blockedSet);
      }
    }
  }

  /**
   * Only AID positions are blanked. The paired value and the pair positions are kept, so AID_CL_n
   * numbering does not shift. For example, "A^1^B^2" with B blocked becomes "A^1^^2".
   */
  public void removeContactlessAids(Set<String> blockedSet) {
    String supportedAidsParam = this.getParam(ConfigKey.SUPPORTED_AIDS);
    if (supportedAidsParam == null)
    {
      return;
    }
    // split drops trailing empty strings, so "A^1^B^" rejoins as "A^1^B".
    String[] supportedAids = supportedAidsParam.split("\\^");
    for (int i = 0; i < supportedAids.length; i += 2)
    {
      if (blockedSet.contains(supportedAids[i]))
      {
        supportedAids[i] = "";
      }
    }
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < supportedAids.length; i++)
    {
      sb.append(supportedAids[i]);
      if (i + 1 != supportedAids.length)
      {
        sb.append(AID_SEPARATOR);
      }
    }
    String newAids = sb.toString();
    // The parameter is rewritten even when nothing was blocked.
    this.setParam(ConfigKey.SUPPORTED_AIDS, newAids);
  }

  /**
   * Only AID_n itself is removed. The slot's mask, partial and exclusion keys remain, but
   * toTagCollection reads them only when AID_n exists.
   */
  public void removeContactAids(Set<String> blockedSet) {
    for (int sectionNum = 1; sectionNum <= MAX_AID_CONFIGS; sectionNum++)
    {
      ConfigKey configKey = ConfigKey.valueOf(AID_PREFIX + sectionNum);
      if (this.values.containsKey(configKey))
      {
        String[] aidParts = this.values.get(configKey).split("\\^");
        if (aidParts.length > 0 && blockedSet.contains(aidParts[0]))
        {
          removeParam(configKey);
        }
      }
    }
  }

  // Custom tags
  public void addCustomConfigTags(LinkedList<TlvEntry> customEntries) {
    // Set the MSR Debit
    addBooleanTagFromParam(customEntries, ConfigKey.DEBIT_ALLOWED, AidUtils.MSR_DEBIT_ENABLED);

    // Set the Cashback
    addBooleanTagFromParam(customEntries, ConfigKey.CASHBACK_ALLOWED, AidUtils.CASHBACK_ALLOWED);

    // Set the MSR Cashback
    addBooleanTagFromParam(customEntries, ConfigKey.MSR_CASHBACK_ALLOWED, AidUtils.MSR_CASHBACK_ALLOWED);

    // Each tag below is added only when its key is present. The order of these calls is the order
    // of the tags in the custom section.
    if (this.values.containsKey(ConfigKey.ENC_TYPE_SRED))
    {
      customEntries.add(new TlvEntry(AidUtils.SRED_ENC_TYPE, AidUtils.hexToBytes(getParam(ConfigKey.ENC_TYPE_SRED))));
    }

    if (this.values.containsKey(ConfigKey.ENC_FORMAT_SRED))
    {
      customEntries.add(new TlvEntry(AidUtils.SRED_ENC_FORMAT, AidUtils.hexToBytes(getParam(ConfigKey.ENC_FORMAT_SRED))));
    }

    if (this.values.containsKey(ConfigKey.BDKID_SRED))
    {
      customEntries.add(new TlvEntry(AidUtils.BDK_ID_SRED, AidUtils.hexToBytes(getParam(ConfigKey.BDKID_SRED))));
    }

    if (this.values.containsKey(ConfigKey.BDKID_PIN))
    {
      customEntries.add(new TlvEntry(AidUtils.BDK_ID_PIN, AidUtils.hexToBytes(getParam(ConfigKey.BDKID_PIN))));
    }

    if (this.values.containsKey(ConfigKey.TX_TYPE_OVERRIDE))
    {
      customEntries.add(new TlvEntry(AidUtils.TX_TYPE_OVERRIDE, AidUtils.hexToBytes(getParam(ConfigKey.TX_TYPE_OVERRIDE))));
    }

    addBooleanTagFromParam(customEntries, ConfigKey.PIN_BYPASS_ALLOWED, AidUtils.PIN_BYPASS_ALLOWED);

    addBooleanTagFromParam(customEntries, ConfigKey.PIN_BYPASS_NO_PROMPT, AidUtils.PIN_BYPASS_NO_PROMPT);

    addBooleanTagFromParam(customEntries, ConfigKey.MAC_TX_META_DATA, AidUtils.TX_META_MAC_ENABLE);
    if (this.values.containsKey(ConfigKey.BDK_ID_TX_META))
    {
      customEntries.add(new TlvEntry(AidUtils.BDK_ID_META, AidUtils.hexToBytes(getParam(ConfigKey.BDK_ID_TX_META))));
    }
    if (this.values.containsKey(ConfigKey.TRANSACTION_OPERATION_MODE))
    {
      customEntries.add(new TlvEntry(AidUtils.TX_OPERATION_MODE, AidUtils.hexToBytes(getParam(ConfigKey.TRANSACTION_OPERATION_MODE))));
    }

    if (this.values.containsKey(ConfigKey.TERMINAL_ID))
    {
      // The terminal ID is sent as the raw bytes of the string using the platform default charset,
      // not hex-decoded.
      customEntries.add(new TlvEntry(AidUtils.TERMINAL_ID, this.getParam(ConfigKey.TERMINAL_ID).getBytes()));
    }
    if (this.values.containsKey(ConfigKey.TERMINAL_CAPABILITIES_OVERRIDE))
    {
      customEntries.add(new TlvEntry(AidUtils.TERMINAL_CAPABILITIES_OVERRIDE, AidUtils.hexToBytes(getParam(ConfigKey.TERMINAL_CAPABILITIES_OVERRIDE))));
    }

    addBooleanTagFromParam(customEntries, ConfigKey.RND_PINPAD_ENABLED, AidUtils.RND_PINPAD_ENABLED);
    addBooleanTagFromParam(customEntries, ConfigKey.DENY_COMPROMISED_TX, AidUtils.DENY_COMPROMISED_TX);
    addBooleanTagFromParam(customEntries, ConfigKey.DISALLOW_LIMP_MODE, AidUtils.DISALLOW_LIMP_MODE);
    addBooleanTagFromParam(customEntries, ConfigKey.OFFLINE_PAYMENTS_AVAILABLE, AidUtils.OFFLINE_PAYMENTS_AVAILABLE);

    addBooleanTagFromParam(customEntries, ConfigKey.DCC_ALLOWED_ICC, AidUtils.DCC_ALLOWED_ICC);
    addBooleanTagFromParam(customEntries, ConfigKey.DCC_ALLOWED_MS, AidUtils.DCC_ALLOWED_MS);

    addBooleanTagFromParam(customEntries, ConfigKey.LANGUAGE_SELECTION_ENABLED, AidUtils.LANGUAGE_SELECTION_ENABLED);

    addBooleanTagFromParam(customEntries, ConfigKey.ALLOW_ICC_DISABLE, AidUtils.ALLOW_ICC_DISABLE);

    // Only the low byte of the number is kept, so 300 is sent as 0x2C.
    addIntegerTagFromParam(customEntries, ConfigKey.RKI_PROTOCOL_VERSION, AidUtils.RKI_PROTOCOL_VERSION);

    // Commas become a 0xFF separator byte, from (byte)-1, before hex decoding. For example,
    // "A1,B2" becomes the bytes A1 FF B2.
    addHexStringTagFromParam(customEntries, ConfigKey.ENFORCE_CASHBACK_AIDS, AidUtils.ENFORCE_CASHBACK_AIDS);

    addIntegerTagFromParam(customEntries, ConfigKey.ONLINE_PIN_FORMAT, AidUtils.ONLINE_PIN_FORMAT);

    addBooleanTagFromParam(customEntries, ConfigKey.MSR_SERVICE_CODE_ENABLED, AidUtils.MSR_SERVICE_CODE_ENABLED);

    addBooleanTagFromParam(customEntries, ConfigKey.BLOCK_PAYMENTS_PAYMENT_CARD_CONFIG_UNAVAILABLE, AidUtils.BLOCK_PAYMENTS_PAYMENT_CARD_CONFIG_UNAVAILABLE);

    addBooleanTagFromParam(customEntries, ConfigKey.INTERAC_APPLICATION_SELECTION, AidUtils.INTERAC_APPLICATION_SELECTION);

    addBooleanTagFromParam(customEntries, ConfigKey.MSR_INCLUDE_TRACK1_AND_TRACK2_SRED, AidUtils.INCLUDE_TRACK1_AND_TRACK2_SRED);

    addBooleanTagFromParam(customEntries, ConfigKey.MSR_REJECT_TRANSACTION_ON_TRACK2_ERROR, AidUtils.REJECT_TRANSACTION_ON_TRACK2_ERROR);
    // This option produces a fixed byte rather than copying its own value.
    if (isParamTrue(ConfigKeys.ConfigKey.NEXO_REQUEST_CONTAINERS_ENABLED))
    {
      addByteTag(customEntries, AidUtils.SRED_CONTAINERS_FORMAT, SRED_CONTAINERS_FORMAT_NEXO);
    }
  }

  /**
   * Counts non-blank entries at even indexes only, which means only the AID half of each pair.
   */
  private int getAidCount(String[] aidParts)
  {
    int count = 0;
    for (int i = 0; i < aidParts.length; i += 2)
    {
      String currentAid = aidParts[i];
      if (currentAid.trim().length() > 0)
      {
        count++;
      }
    }
    return count;
  }

  /**
   * Verify that values set for OPTIONAL_xx is valid.  The value stored must have two bytes for each tag in the matching AIDS_CONFIG entry.
   */
  public boolean validateOptional(TlvEntry[] configEntries, TlvEntry[] optionalEntries)
  {
    // Arrays of different lengths fail at once. toTagCollection always passes arrays of equal
    // size.
    if (configEntries.length != optionalEntries.length) return false;
    for (int i = 0; i < configEntries.length; i++)
    {
      byte[] configValue = configEntries[i].getValue();

      // A 6-byte header like the one in toEmvPacket is built: total length, EMV length 0,
      // contactless length equal to the value length. This makes TlvCollection read the whole
      // config value as the contactless section.
      ByteBuffer buffer = ByteBuffer.wrap(new byte[configValue.length + 6]);
      buffer.putShort((short) configValue.length);

      buffer.putShort((short) 0);
      buffer.putShort((short) configValue.length);
      buffer.put(configValue);
      TlvCollection tlvCollection = new TlvCollection(buffer.array());

      byte[] optionalValue = optionalEntries[i].getValue();
      // Integer division means 5 bytes of optional data count as 2 tags, the same as 4 bytes.
      if (optionalValue.length / 2 != tlvCollection.getContactlessEntries().size())
      {
        return false;
      }
    }
    return true;
  }

  /**
   * Any present key emits a byte. "1" gives 0x01, while every other value, including "2", text
   * that does not parse, or a null value (which makes parseInt throw), gives 0x00.
   */
  public void addBooleanTagFromParam(LinkedList<TlvEntry> configEntries, ConfigKey key, AidUtils aidUtilTag)
  {
    if (this.values.containsKey(key))
    {
      byte[] data = new byte[1];
      try
      {
        Integer value = Integer.parseInt(getParam(key));
        if (value == 1)
        {
          data[0] = 0x01;
        }
      }
      catch (NumberFormatException nfe)
      {
        data[0] = 0x00;
      }
      configEntries.add(new TlvEntry(aidUtilTag, data));
    }
  }

  /**
   * Unlike the boolean variant, a value that is missing or does not parse emits nothing.
   */
  private void addIntegerTagFromParam(LinkedList<TlvEntry> configEntries, ConfigKey key, AidUtils aidUtilTag)
  {
    if (this.values.containsKey(key))
    {
      Integer value = null;
      try
      {
        value = Integer.valueOf(getParam(key));
      }
      catch (NumberFormatException e)
      {
        // NO-OP
      }
      if (value != null)
      {
        byte[] data = new byte[1];
        data[0] = (byte)value.intValue();
        configEntries.add(new TlvEntry(aidUtilTag, data));
      }
    }
  }

  /**
   * The int overload narrows its argument to a byte, so only the low 8 bits are sent.
   */
  private void addByteTag(LinkedList<TlvEntry> configEntries, AidUtils aidUtilTag, int value)
  {
    addByteTag(configEntries, aidUtilTag, (byte)value);
  }

  private void addByteTag(LinkedList<TlvEntry> configEntries, AidUtils aidUtilTag, byte value)
  {
    configEntries.add(new TlvEntry(aidUtilTag, new byte[] {(value)}));
  }

  /**
   * The delimiter is replaced by the hex form of the substitute byte before decoding. Input that
   * is blank after trimming gives an empty array.
   */
  public static byte[] delimitedHexStringToByteArray(String str, String delim, byte substitute)
  {
    String input = str.trim();
    byte[] retVal = new byte[0];
    if ((input != null) && (input.length() != 0))
    {
      input = input.replace(delim, ByteEncoder.byteToHex(substitute));
      retVal = ByteEncoder.decodeHex(input);
    }
    return retVal;
  }

  private void addHexStringTagFromParam(LinkedList<TlvEntry> configEntries, ConfigKey key, AidUtils aidUtilTag)
  {
    addDelimitedStringTagFromParam(configEntries, key, aidUtilTag, true, ",", (byte)-1);
  }

  private void addDelimitedStringTagFromParam(LinkedList<TlvEntry> configEntries, ConfigKey key, AidUtils aidUtilTag, boolean isHexString, String delimiter, byte substitutionVal)
  {
    if (this.values.containsKey(key))
    {
      String paramStrVal = getParam(key);
      if (paramStrVal != null)
      {
        if (isHexString)
        {
          // addHexStringTagFromParam passes true, so ENFORCE_CASHBACK_AIDS takes this hex path.
          configEntries.add(new TlvEntry(aidUtilTag, delimitedHexStringToByteArray(paramStrVal, delimiter, substitutionVal)));
        }
        else
        {
          configEntries.add(new TlvEntry(aidUtilTag, paramStrVal.getBytes(StandardCharsets.US_ASCII)));
        }
      }
    }
  }

  /**
   * Packet layout: three big-endian 16-bit lengths (total after the header, EMV section,
   * contactless section), then the EMV, contactless and custom sections. The custom length is
   * implied by the other three. With 10, 20 and 5 bytes, the header is 00 23 00 0A 00 14.
   */
  public static byte[] toEmvPacket(List<TlvEntry> tlvEntries, List<TlvEntry> customEntries, List<TlvEntry> contactlessEntries)
  {
    int packetLength = 0;
    int emvLength = 0;
    int contactlessLength = 0;

    ByteArrayOutputStream target = new ByteArrayOutputStream();
    try
    {
      // First reserve 6 bytes in the packet for the lengths of each section.
      target.write(new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00});

      // Now the EMV data for Kernel configuration.
      for (TlvEntry entry : tlvEntries)
      {
        target.write(entry.toBytes());
      }

      // Now the EMV data for contactless configuration
      emvLength = target.size() - 6;
      for (TlvEntry entry : contactlessEntries)
      {
        target.write(entry.toBytes());
      }
      contactlessLength = target.size() - emvLength - 6;

      // And now the custom tags.
      for (TlvEntry entry : customEntries)
      {
        target.write(entry.toBytes());
      }

      // all done, now update the length of the packet
      packetLength = target.size() - 6;
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }

    byte[] rawEmv = target.toByteArray();
    // The header is patched at the end because the lengths are only known after serialising.
    // Lengths above 65535 lose their high bits.
    rawEmv[0] = (byte) (packetLength >> 8);
    rawEmv[1] = (byte) packetLength;
    rawEmv[2] = (byte) (emvLength >> 8);
    rawEmv[3] = (byte) emvLength;
    rawEmv[4] = (byte) (contactlessLength >> 8);
    rawEmv[5] = (byte) contactlessLength;
    return rawEmv;
  }

  /**
   * Convert a 4 digit integer to 2 bytes of BCD.  Return null if the integer is negative or greater than 4 digits.
   */
  public static byte[] intToBcd(int value)
  {
    int digit1 = 0, digit2 = 0, digit3 = 0, digit4 = 0;

    // If value is less than zero or > 4 digits then return null.
    if (value > 9999 || value < 0)
    {
      return null;
    }

    // Get the number of thousands.
    digit1 = value / 1000;

    // Subtract the digit1 amount and then chop off the next 2 digits.
    value = value - (digit1 * 1000);
    digit2 = value / 100;

    // subtract that away.
    value = value - (digit2 * 100);
    digit3 = value / 10;

    // subtract those 10s
    digit4 = value - (digit3 * 10);

    // put the values into the MSB of each of the arrays.
    return new byte[]{(byte) ((digit1 << 4) | digit2), (byte) ((digit3 << 4) | digit4)};
  }

  public String generateMergedParams()
  {
    // Keys are visited in the table's insertion order. Keys without a code, or not present in
    // values, are skipped. For example, MIN_SALE_AMOUNT = "100" gives "0001100\r\n".
    StringBuffer returnValue = new StringBuffer();
    for (ConfigKey key : this.keys.keySet())
    {
      if (this.values.containsKey(key))
      {
        String prefix = this.keys.get(key);
        if (prefix != null)
        {
          String value = this.values.get(key);
          // A null value writes the code followed directly by the separator.
          if (value == null || value.isEmpty()) value = "";
          returnValue.append(prefix).append(value).append(FD40_PAR_SEPARATOR);
        }
      }
    }

    return returnValue.toString();
  }

  public String getParam(ConfigKey key)
  {
    return this.values.get(key);
  }

  public boolean hasParam(ConfigKey key)
  {
    return this.values.containsKey(key);
  }

  /**
   * Returns true only when the value parses to 1, so "1", "01" and "+1" all count. A value that is
   * absent, null, not numeric or any other number returns false.
   */
  public boolean isParamTrue(ConfigKey key)
  {
    if (hasParam(key)) {
      String strValue = getParam(key);
      if (strValue != null)
      {
        Integer value = 0;
        try
        {
          value = Integer.valueOf(Integer.parseInt(strValue));
        }
        catch (NumberFormatException nfe)
        {
          return false;
        }
        if (value == 1)
        {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Returns null when the key is absent, its value is null, or the value does not parse as a long.
   */
  public Long getLongParam(ConfigKey key)
  {
    Long theValue = null;
    if(hasParam(key))
    {
      String stringValue = this.getParam(key);
      if(stringValue != null)
      {
        try
        {
          theValue = Long.parseLong(stringValue);
        }
        catch (NumberFormatException nfe)
        {
          // Intentionally blank
        }
      }
    }

    return theValue;
  }

  /**
   * Works the same way as getLongParam, but within the int range. Out-of-range numbers return
   * null.
   */
  public Integer getIntegerParam(ConfigKey key)
  {
    Integer theValue = null;
    if(hasParam(key))
    {
      String stringValue = this.getParam(key);
      if(stringValue != null)
      {
        try
        {
          theValue = Integer.parseInt(stringValue);
        }
        catch (NumberFormatException nfe)
        {
          // Intentionally blank
        }
      }
    }

    return theValue;
  }


  /**
   * A null value is stored as-is, so hasParam returns true while getParam returns null. Callers
   * above check for both cases.
   */
  public void setParam(ConfigKey key, String value)
  {
    this.values.put(key, value);
  }

  public void removeParam(ConfigKey key)
  {
    this.values.remove(key);
  }
}
