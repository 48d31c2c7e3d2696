/*
 * Holds the state of one card transaction in public mutable fields: chip tag values, masked or
 * encrypted card data, gateway and host replies, amounts, and outcome enums. Callers assign the
 * fields directly and then call one of two exporters. addToGatewayTxExtra writes a few named
 * values, plus every non-null String field whose name starts with "ger", into a map the caller
 * supplies. toEmvTagMap turns each non-null tag field into a TlvEntry keyed by an AidUtils
 * constant, with the value built by AidUtils.fromHex, and can also add debug tags. The nested
 * enums decode the three service-code digits and map a transaction outcome to an EntryType.
 */
package com.calvotro.core.emv.data;

import com.calvotro.core.EntryType;
import com.calvotro.core.emv.tlv.AidUtils;
import com.calvotro.core.emv.tlv.TlvEntry;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class EmvTransactionData {

	/**
	 * Two-character POS entry mode code strings, each name ending with its own value; for example
	 * POS_ENTRY_MODE_ICC_05 is "05" and POS_ENTRY_MODE_MSR_90 is "90".
	 */
	public static String POS_ENTRY_MODE_MANUAL_CUST_NOT_PRESENT_08 = "08";
	public static String POS_ENTRY_MODE_MSR_90 = "90";
	public static String POS_ENTRY_MODE_MSR_EMV_FALLBACK_80 = "80";
	public static String POS_ENTRY_MODE_CONTACTLESS_MSR_91 = "91";
	public static String POS_ENTRY_MODE_ICC_05 = "05";
	public static String POS_ENTRY_MODE_CONTACTLESS_EMV_07 = "07";
	public static String POS_ENTRY_MODE_MANUAL_CUST_PRESENT_01 = "01";

	/**
	 * Decoded issuer-authorisation service-code digit; only 0, 2 and 4 have constants, and
	 * UNDEFINED carries -1 as the result for any other code.
	 */
	public static enum ServiceCodeIssuerAuthorisation {
		NORMAL(0),
		CONTACT_ISSUER_VIA_ONLINE_MEANS(2),
		CONTACT_ISSUER_VIA_ONLINE_MEANS_EXCEPT_UNDER_BILATERAL_AGREEMENT(4),
		UNDEFINED(-1);

		/**
		 * Numeric code that valueOf(int) compares against; it has no getter, so only code inside
		 * this enum reads it.
		 */
		private final int value;

		private ServiceCodeIssuerAuthorisation(final int i) {
			this.value = i;
		}

		/**
		 * Linear search over the constants; any code without a match becomes UNDEFINED. For
		 * example 1 and 3 give UNDEFINED, 4 gives
		 * CONTACT_ISSUER_VIA_ONLINE_MEANS_EXCEPT_UNDER_BILATERAL_AGREEMENT. Passing -1 also yields
		 * UNDEFINED because that is its own value.
		 */
		public static ServiceCodeIssuerAuthorisation valueOf(final int value) {
			for (ServiceCodeIssuerAuthorisation b : ServiceCodeIssuerAuthorisation.values()) {
				if (b.value == value) {
					return b;
				}
			}
			return UNDEFINED;
		}
	}

	/**
	 * Decoded interchange service-code digit; valueOf(int) is an overload beside the generated
	 * valueOf(String), so valueOf("TEST") still resolves by constant name while valueOf(9)
	 * resolves by code.
	 */
	public static enum ServiceCodeInterchange {
		INTERNATIONAL_INTERCHANGE_OK(1),
		INTERNATIONAL_INTERCHANGE_USE_IC_CHIP_WHERE_FEASIBLE(2),
		NATIONAL_INTERCHANGE_ONLY_EXCEPT_UNDER_BILATERAL_AGREEMENT(5),
		NATIONAL_INTERCHANGE_ONLY_EXCEPT_UNDER_BILATERAL_AGREEMENT_USE_IC_CHIP_WHERE_FEASIBLE(6),
		NO_INTERCHANGE_EXCEPT_UNDER_BILATERAL_AGREEMENT(7),
		TEST(9),
		UNDEFINED(-1);

		private final int value;

		private ServiceCodeInterchange(final int i) {
			this.value = i;
		}

		/**
		 * Scans values() in declaration order and returns the first constant whose code matches;
		 * for example 9 gives TEST, and 3, 4 and 8 have no constant and give UNDEFINED.
		 */
		public static ServiceCodeInterchange valueOf(final int value) {
			for (ServiceCodeInterchange b : ServiceCodeInterchange.values()) {
				if (b.value == value) {
					return b;
				}
			}
			return UNDEFINED;
		}
	}

	/**
	 * Decoded restriction service-code digit; codes 0 through 7 each have a constant, so only
	 * codes outside that range, such as 8 or 9, decode to UNDEFINED.
	 */
	public static enum ServiceCodeRestriction {
		NO_RESTRICTIONS_PIN_REQUIRED(0),
		NO_RESTRICTIONS(1),
		GOODS_AND_SERVICES_ONLY_NO_CASH(2),
		ATM_ONLY_PIN_REQUIRED(3),
		CASH_ONLY(4),
		GOODS_AND_SERVICES_ONLY_NO_CASH_PIN_REQUIRED(5),
		NO_RESTRICTIONS_USE_PIN_WHERE_FEASIBLE(6),
		GOODS_AND_SERVICES_ONLY_NO_CASH_USE_PIN_WHERE_FEASIBLE(7),
		UNDEFINED(-1);

		private final int value;

		private ServiceCodeRestriction(final int i) {
			this.value = i;

		}

		/**
		 * Same linear lookup as the other service-code enums; for example 5 gives
		 * GOODS_AND_SERVICES_ONLY_NO_CASH_PIN_REQUIRED and -1 gives UNDEFINED through its own
		 * value.
		 */
		public static ServiceCodeRestriction valueOf(final int value) {
			for (ServiceCodeRestriction b : ServiceCodeRestriction.values()) {
				if (b.value == value) {
					return b;
				}
			}
			return UNDEFINED;
		}
	}


	/**
	 * How a transaction was read and how it ended; stored in txResult and converted to an
	 * EntryType by toEntryType.
	 */
	public static enum TransactionMethod {
		ERROR,
		MSR,
		EMV_OFFLINE_APPROVED,
		EMV_OFFLINE_DECLINED,
		EMV_OFFLINE_FAILURE,
		EMV_GO_ONLINE,
		EMV_APPROVED_ONLINE,
		EMV_DECLINED_ONLINE,
		RFID_OFFLINE_APPROVED,
		RFID_OFFLINE_DECLINED,
		RFID_OFFLINE_FAILURE,
		RFID_GO_ONLINE,
		RFID_TERMINATED,
		RFID_MSR,
		MANUAL;

		/**
		 * Groups the six EMV_ constants as contact chip and the five RFID_ constants other than
		 * RFID_MSR as contactless chip; RFID_MSR, MANUAL and MSR each get their own entry type.
		 */
		public final EntryType toEntryType() {
			switch (this) {
				case EMV_OFFLINE_APPROVED:
				case EMV_OFFLINE_DECLINED:
				case EMV_OFFLINE_FAILURE:
				case EMV_GO_ONLINE:
				case EMV_APPROVED_ONLINE:
				case EMV_DECLINED_ONLINE:
					return EntryType.EMV_CONTACT;
				case RFID_GO_ONLINE:
				case RFID_OFFLINE_APPROVED:
				case RFID_OFFLINE_DECLINED:
				case RFID_OFFLINE_FAILURE:
				case RFID_TERMINATED:
					return EntryType.EMV_CONTACTLESS;
				case RFID_MSR:
					return EntryType.MSD_CONTACTLESS;
				case MANUAL:
					return EntryType.PINPAD_MANUAL_ENTRY;
				case MSR:
					return EntryType.SWIPED;
			}

			// Only ERROR reaches this line, because every other constant returns inside the
			// switch, so callers must handle a null entry type for failed transactions.
			return null;
		}
	}

	/**
	 * Result type of the gateway exchange, stored in gwTxResult.
	 */
	public static enum OnlineOutcome {
		APPROVED_ONLINE,
		DECLINED_ONLINE,
		UNABLE_TO_GO_ONLINE,
		REFERRAL_ONLINE,
		REFERRAL_OFFLINE,
	}

	/**
	 * Kind of terminal failure, stored in txError.
	 */
	public static enum TerminalError {
		TERMINAL_BUSY,
		TERMINAL_UNAVAILABLE,
		TERMINAL_GENERAL
	}

	/**
	 * Cardholder verification outcome; the constant name, produced by toString, is what
	 * addToGatewayTxExtra sends under "cvmResult".
	 */
	public static enum CvmResult2 {
		NO_CVM_REQUIRED,
		SIGNATURE,
		PIN,
		ONLINE_PIN,
		SIGNATURE_AND_PIN,
		CVM_FAILED,
		DEVICE
	}

	public CvmResult2 cvmResult;
	/**
	 * Exported through String.valueOf, so 12.5 becomes "12.5" and 10.0 becomes "10.0".
	 */
	public Double availableOfflineSpendingAmount;
	public String errorCode;
	public String errorText;

	/**
	 * Each icc field feeds one tag in toEmvTagMap when it is non-null and is passed through
	 * AidUtils.fromHex; a null field leaves that tag out of the map.
	 */
	public String iccApplicationInterchangeProfile;
	public String iccMaskedEmv57;
	public String iccMaskedEmv5A;
	public String iccApplicationPanSequenceNumber;
	public String iccApplicationExpirationDate;
	public String iccApplicationEffectiveDate;
	public String iccAmountAuthorized;
	public String iccAmountOther;
	public String iccTransactionCurrencyCode;
	public String iccTransactionCurrencyExponent;
	public String iccApplicationUsageControl;
	public String iccIssuerActionCodeDefault;
	public String iccIssuerActionCodeDenial;
	public String iccIssuerActionCodeOnline;

	public String iccApplicationLabel;
	public String iccApplicationCryptogram;
	public String iccApplicationIdentifierCard;
	public String iccApplicationIdentifierTerminal;
	public String iccApplicationTransactionCounter;
	public String iccApplicationVersionNumber;
	public String iccCryptogramInformationData;
	public String iccCvmResults;
	public String iccInterfaceDeviceSerialNumber;
	public String iccIssuerApplicationData;
	public String iccPosEntryModeCode;
	public String iccTerminalCapabilities;
	public String iccTerminalCountryCode;
	public String iccTerminalType;
	public String iccTvr;
	public String iccTransactionDate;
	public String iccTsi;
	public String iccTransactionType;
	public String iccUnpredictableNumber;
	public String iccTransactionTime;
	public String iccAdditionalTerminalCapabilities;
	public String iccTransactionCategoryCode;
	public String iccIssuerApplicationPreferredName;
	public String iccCardholderName;
	public String iccIssuerCodeTableIndex;
	public String iccIssuerScripts;
	public String iccIssuerScriptResults;
	public String iccPanMask;
	public String iccTransactionSequenceCounter;

	/**
	 * These scheme fields and forcedAcceptanceIndicator are added by toEmvTagMap whether or not
	 * debug tags are requested.
	 */
	public String schemePunATC;
	public String schemeThirdPartyData;
	public String schemeMerchantCustomData;
	public String schemeTerminalEntryCapability;
	public String forcedAcceptanceIndicator;

	/**
	 * Debug fields are read only when includeDebugTags is true; several share keys with the masked
	 * icc fields and replace their entries, as described at the debug block.
	 */
	public String debugAmountAuthorizedBinary;
	public String debugAmountOtherBinary;
	public String debugApplicationPan;
	public String debugTrack2EquivalentData;
	public String debugTransactionStatusInformation;
	public String debugAuthorisationResponseCode;
	public String debugForcedAcceptanceIndicator;
	public String debugMerchantIdentifier;
	public String debugMerchantName;
	public String debugPlainTrack1;
	public String debugPlainTrack2;

	/**
	 * Of this group, toEmvTagMap reads only pinBlock and pinBlockKsn, and only on the debug path.
	 */
	public String msrMaskedTrack1;
	public String msrMaskedTrack2;
	public String maskedManualPan;
	public String pinBlock;
	public String pinBlockKsn;
	public String ksn;

	public String gatewayEntitlementConfigID;
	public String terminalID;
	public String gwIssuerAuthenticationData;
	public String macKsn;
	public String gwContainer;
	public String msrContainer;
	public String iccContainer;
	public String pinBlockContainer;
	public String sredContainer;
	public String transArmorContainer;

	/**
	 * Amounts are nullable boxed values; neither exporter reads them.
	 */
	public Double amount;
	public Double cashBackAmount;
	public Double tipAmount;
	public String transactionTime;
	public String transactionDate;

	public OnlineOutcome gwTxResult;

	public Byte activeReaders;

	/**
	 * Outcome category; toEntryType returns null when this is ERROR.
	 */
	public TransactionMethod txResult;
	public TerminalError txError;
	/**
	 * Each service-code digit is stored already decoded; the enums' valueOf(int) returns UNDEFINED
	 * rather than null for an unknown digit.
	 */
	public ServiceCodeInterchange serviceCode1;
	public ServiceCodeIssuerAuthorisation serviceCode2;
	public ServiceCodeRestriction serviceCode3;

	public String transArmorEncryptedTrack1;
	public String transArmorEncryptedTrack2;
	public String transArmorEncryptedEmvTag57;
	public String transArmorEncryptedEmvTag5A;
	public String transArmorEncryptedManualKeyedData;
	public String transArmorKey;
	public String transArmorKeyId;
	public String sred;
	public String mac;

	public String ipgTxId;
	public String issuerCountryCode;

	public String offlineApprovalAuthCode;


	public String gwIssuerAuthorizationResponseCode;
	public String gwIssuerScriptTemplate1;
	public String gwIssuerScriptTemplate2;
	public String gwMessageControlField;

	/**
	 * Leaves every field null, so both exporters produce nothing for a fresh instance until a
	 * caller assigns fields.
	 */
	public EmvTransactionData() {
	}

	/**
	 * Every field here is found by reflection in addToGatewayTxExtra and exported under its own
	 * field name as the key, so renaming a field changes the key sent, and any new String field
	 * starting with "ger" is exported automatically.
	 */
	public String gerReceiptNumber;
	public String gerOldTraceNumber;
	public String gerTraceNumber;
	public String gerTransactionType;
	public String gerReceiptType;
	public String gerHostResponseAidParBMP53;
	public String gerHostResponsePrintDataBM60;
	public String gerCustomerPaymentDOL;
	public String gerMerchantPaymentDOL;
	public String gerExpirationDate;
	public String gerCardSeqNumber;
	public String gerCardPan;
	public String gerTxTime;
	public String gerTxDate;
	public String gerConfigMerchantId;
	public String gerConfigProductLabel;
	public String gerTerminalID;

	/**
	 * Adds entries to the caller's map and replaces any value already stored under the same key;
	 * null fields add nothing, so a fresh instance leaves the map unchanged.
	 */
	public void addToGatewayTxExtra(Map<String, String> extendData) {
		if (iccApplicationIdentifierCard != null) {
			// The card AID and the label go out as the stored strings, unlike toEmvTagMap, which
			// passes the same fields through AidUtils.fromHex.
			extendData.put("applicationIdentifier", iccApplicationIdentifierCard);
		}
		if (iccApplicationLabel != null) {
			extendData.put("applicationLabel", iccApplicationLabel);
		}
		if (cvmResult != null) {
			extendData.put("cvmResult", cvmResult.toString());
		}
		if (availableOfflineSpendingAmount != null) {
			extendData.put("availableOfflineSpendingAmount", String.valueOf(availableOfflineSpendingAmount));
		}
		if (iccApplicationCryptogram != null) {
			// The cryptogram field is sent under the key "transactionCertificate", not under a
			// name derived from the field.
			extendData.put("transactionCertificate", iccApplicationCryptogram);
		}

		// Copies every non-null String field whose name starts with "ger"
		try {
			// getClass() returns the runtime class, so for a subclass instance the scan covers
			// that subclass's own declared fields instead of the fields declared here.
			for (Field f : this.getClass().getDeclaredFields()) {
				String fieldName = f.getName();
				if (fieldName.startsWith("ger")) {
					// The fields are public, so get works without setAccessible; if access fails
					// anyway, the exception is dropped and the keys copied before the failure stay
					// in the map.
					Object fieldValue = f.get(this);
					// The instanceof test also rejects null, and it skips any non-String field
					// whose name happens to start with "ger".
					if (fieldValue != null && fieldValue instanceof String) {
						extendData.put(fieldName, (String) fieldValue);
					}
				}
			}
		}
		catch (IllegalAccessException e) {
		}
	}

	/**
	 * Convenience form that leaves out every debug tag, including the PIN block and the plain
	 * track data.
	 */
	public Map<AidUtils, TlvEntry> toEmvTagMap() {
		return toEmvTagMap(false);
	}

	/**
	 * Builds a new HashMap on each call in which each key equals the tag of its TlvEntry; the map
	 * has no iteration order, and a later put with the same key replaces the earlier entry.
	 */
	public Map<AidUtils, TlvEntry> toEmvTagMap(boolean includeDebugTags) {
		Map<AidUtils, TlvEntry> tagMap = new HashMap<AidUtils, TlvEntry>();

		// The order of these blocks matters only where two fields map to the same AidUtils key,
		// which happens between this section and the debug block.
		if (iccApplicationInterchangeProfile != null) {
			tagMap.put(AidUtils.APPLICATION_INTERCHANGE_PROFILE, new TlvEntry(AidUtils.APPLICATION_INTERCHANGE_PROFILE, AidUtils.fromHex(iccApplicationInterchangeProfile)));
		}
		if (iccMaskedEmv57 != null) {
			tagMap.put(AidUtils.TRACK_2_EQUIVALENT_DATA, new TlvEntry(AidUtils.TRACK_2_EQUIVALENT_DATA, AidUtils.fromHex(iccMaskedEmv57)));
		}
		if (iccMaskedEmv5A != null) {
			tagMap.put(AidUtils.APPLICATION_PRIMARY_ACCOUNT_NUMBER_PAN, new TlvEntry(AidUtils.APPLICATION_PRIMARY_ACCOUNT_NUMBER_PAN, AidUtils.fromHex(iccMaskedEmv5A)));
		}
		if (iccApplicationPanSequenceNumber != null) {
			tagMap.put(AidUtils.APPLICATION_PRIMARY_ACCOUNT_NUMBER_PAN_SEQUENCE_NUMBER, new TlvEntry(AidUtils.APPLICATION_PRIMARY_ACCOUNT_NUMBER_PAN_SEQUENCE_NUMBER, AidUtils.fromHex(iccApplicationPanSequenceNumber)));
		}
		if (iccApplicationExpirationDate != null) {
			tagMap.put(AidUtils.APPLICATION_EXPIRATION_DATE, new TlvEntry(AidUtils.APPLICATION_EXPIRATION_DATE, AidUtils.fromHex(iccApplicationExpirationDate)));
		}
		if (iccApplicationEffectiveDate != null) {
			tagMap.put(AidUtils.APPLICATION_EFFECTIVE_DATE, new TlvEntry(AidUtils.APPLICATION_EFFECTIVE_DATE, AidUtils.fromHex(iccApplicationEffectiveDate)));
		}
		if (iccAmountAuthorized != null) {
			tagMap.put(AidUtils.AMOUNT_AUTHORISED_NUMERIC, new TlvEntry(AidUtils.AMOUNT_AUTHORISED_NUMERIC, AidUtils.fromHex(iccAmountAuthorized)));
		}
		if (iccAmountOther != null) {
			tagMap.put(AidUtils.AMOUNT_OTHER_NUMERIC, new TlvEntry(AidUtils.AMOUNT_OTHER_NUMERIC, AidUtils.fromHex(iccAmountOther)));
		}
		if (iccTransactionCurrencyCode != null) {
			tagMap.put(AidUtils.TRANSACTION_CURRENCY_CODE, new TlvEntry(AidUtils.TRANSACTION_CURRENCY_CODE, AidUtils.fromHex(iccTransactionCurrencyCode)));
		}
		if (iccTransactionCurrencyExponent != null) {
			tagMap.put(AidUtils.TRANSACTION_CURRENCY_EXPONENT, new TlvEntry(AidUtils.TRANSACTION_CURRENCY_EXPONENT, AidUtils.fromHex(iccTransactionCurrencyExponent)));
		}
		if (iccApplicationUsageControl != null) {
			tagMap.put(AidUtils.APPLICATION_USAGE_CONTROL, new TlvEntry(AidUtils.APPLICATION_USAGE_CONTROL, AidUtils.fromHex(iccApplicationUsageControl)));
		}
		if (iccIssuerActionCodeDefault != null) {
			tagMap.put(AidUtils.ISSUER_ACTION_CODE_DEFAULT, new TlvEntry(AidUtils.ISSUER_ACTION_CODE_DEFAULT, AidUtils.fromHex(iccIssuerActionCodeDefault)));
		}
		if (iccIssuerActionCodeDenial != null) {
			tagMap.put(AidUtils.ISSUER_ACTION_CODE_DENIAL, new TlvEntry(AidUtils.ISSUER_ACTION_CODE_DENIAL, AidUtils.fromHex(iccIssuerActionCodeDenial)));
		}
		if (iccIssuerActionCodeOnline != null) {
			tagMap.put(AidUtils.ISSUER_ACTION_CODE_ONLINE, new TlvEntry(AidUtils.ISSUER_ACTION_CODE_ONLINE, AidUtils.fromHex(iccIssuerActionCodeOnline)));
		}
		// The label goes through AidUtils.fromHex here, so whatever form the label field is stored
		// in must be one that fromHex accepts.
		if (iccApplicationLabel != null) {
			tagMap.put(AidUtils.APPLICATION_LABEL, new TlvEntry(AidUtils.APPLICATION_LABEL, AidUtils.fromHex(iccApplicationLabel)));
		}
		if (iccApplicationCryptogram != null) {
			tagMap.put(AidUtils.APPLICATION_CRYPTOGRAM, new TlvEntry(AidUtils.APPLICATION_CRYPTOGRAM, AidUtils.fromHex(iccApplicationCryptogram)));
		}
		if (iccApplicationIdentifierCard != null) {
			tagMap.put(AidUtils.APPLICATION_IDENTIFIER_AID_CARD, new TlvEntry(AidUtils.APPLICATION_IDENTIFIER_AID_CARD, AidUtils.fromHex(iccApplicationIdentifierCard)));
		}
		if (iccApplicationIdentifierTerminal != null) {
			tagMap.put(AidUtils.APPLICATION_IDENTIFIER_AID_TERMINAL, new TlvEntry(AidUtils.APPLICATION_IDENTIFIER_AID_TERMINAL, AidUtils.fromHex(iccApplicationIdentifierTerminal)));
		}
		if (iccApplicationTransactionCounter != null) {
			tagMap.put(AidUtils.APPLICATION_TRANSACTION_COUNTER_ATC, new TlvEntry(AidUtils.APPLICATION_TRANSACTION_COUNTER_ATC, AidUtils.fromHex(iccApplicationTransactionCounter)));
		}
		if (iccApplicationVersionNumber != null) {
			tagMap.put(AidUtils.APPLICATION_VERSION_NUMBER, new TlvEntry(AidUtils.APPLICATION_VERSION_NUMBER, AidUtils.fromHex(iccApplicationVersionNumber)));
		}
		if (iccCryptogramInformationData != null) {
			tagMap.put(AidUtils.CRYPTOGRAM_INFORMATION_DATA, new TlvEntry(AidUtils.CRYPTOGRAM_INFORMATION_DATA, AidUtils.fromHex(iccCryptogramInformationData)));
		}
		if (iccCvmResults != null) {
			tagMap.put(AidUtils.CARDHOLDER_VERIFICATION_METHOD_CVM_RESULTS, new TlvEntry(AidUtils.CARDHOLDER_VERIFICATION_METHOD_CVM_RESULTS, AidUtils.fromHex(iccCvmResults)));
		}
		if (iccInterfaceDeviceSerialNumber != null) {
			tagMap.put(AidUtils.INTERFACE_DEVICE_IFD_SERIAL_NUMBER, new TlvEntry(AidUtils.INTERFACE_DEVICE_IFD_SERIAL_NUMBER, AidUtils.fromHex(iccInterfaceDeviceSerialNumber)));
		}
		if (iccIssuerApplicationData != null) {
			tagMap.put(AidUtils.ISSUER_APPLICATION_DATA, new TlvEntry(AidUtils.ISSUER_APPLICATION_DATA, AidUtils.fromHex(iccIssuerApplicationData)));
		}
		if (iccPosEntryModeCode != null) {
			tagMap.put(AidUtils.POINTOFSERVICE_POS_ENTRY_MODE, new TlvEntry(AidUtils.POINTOFSERVICE_POS_ENTRY_MODE, AidUtils.fromHex(iccPosEntryModeCode)));
		}
		if (iccTerminalCapabilities != null) {
			tagMap.put(AidUtils.TERMINAL_CAPABILITIES, new TlvEntry(AidUtils.TERMINAL_CAPABILITIES, AidUtils.fromHex(iccTerminalCapabilities)));
		}
		if (iccTerminalCountryCode != null) {
			tagMap.put(AidUtils.TERMINAL_COUNTRY_CODE, new TlvEntry(AidUtils.TERMINAL_COUNTRY_CODE, AidUtils.fromHex(iccTerminalCountryCode)));
		}
		if (iccTerminalType != null) {
			tagMap.put(AidUtils.TERMINAL_TYPE, new TlvEntry(AidUtils.TERMINAL_TYPE, AidUtils.fromHex(iccTerminalType)));
		}
		if (iccTvr != null) {
			tagMap.put(AidUtils.TERMINAL_VERIFICATION_RESULTS, new TlvEntry(AidUtils.TERMINAL_VERIFICATION_RESULTS, AidUtils.fromHex(iccTvr)));
		}
		if (iccTransactionDate != null) {
			tagMap.put(AidUtils.TRANSACTION_DATE, new TlvEntry(AidUtils.TRANSACTION_DATE, AidUtils.fromHex(iccTransactionDate)));
		}
		if (iccTsi != null) {
			tagMap.put(AidUtils.TRANSACTION_STATUS_INFORMATION, new TlvEntry(AidUtils.TRANSACTION_STATUS_INFORMATION, AidUtils.fromHex(iccTsi)));
		}
		if (iccTransactionType != null) {
			tagMap.put(AidUtils.TRANSACTION_TYPE, new TlvEntry(AidUtils.TRANSACTION_TYPE, AidUtils.fromHex(iccTransactionType)));
		}
		if (iccUnpredictableNumber != null) {
			tagMap.put(AidUtils.UNPREDICTABLE_NUMBER, new TlvEntry(AidUtils.UNPREDICTABLE_NUMBER, AidUtils.fromHex(iccUnpredictableNumber)));
		}
		if (iccTransactionTime != null) {
			tagMap.put(AidUtils.TRANSACTION_TIME, new TlvEntry(AidUtils.TRANSACTION_TIME, AidUtils.fromHex(iccTransactionTime)));
		}
		if (iccAdditionalTerminalCapabilities != null) {
			tagMap.put(AidUtils.ADDITIONAL_TERMINAL_CAPABILITIES, new TlvEntry(AidUtils.ADDITIONAL_TERMINAL_CAPABILITIES, AidUtils.fromHex(iccAdditionalTerminalCapabilities)));
		}
		if (iccTransactionCategoryCode != null) {
			tagMap.put(AidUtils.TRANSACTION_CATEGORY_CODE, new TlvEntry(AidUtils.TRANSACTION_CATEGORY_CODE, AidUtils.fromHex(iccTransactionCategoryCode)));
		}
		if (iccIssuerApplicationPreferredName != null) {
			tagMap.put(AidUtils.APPLICATION_PREFERRED_NAME, new TlvEntry(AidUtils.APPLICATION_PREFERRED_NAME, AidUtils.fromHex(iccIssuerApplicationPreferredName)));
		}
		if (iccCardholderName != null) {
			tagMap.put(AidUtils.CARDHOLDER_NAME, new TlvEntry(AidUtils.CARDHOLDER_NAME, AidUtils.fromHex(iccCardholderName)));
		}
		if (iccIssuerCodeTableIndex != null) {
			tagMap.put(AidUtils.ISSUER_CODE_TABLE_INDEX, new TlvEntry(AidUtils.ISSUER_CODE_TABLE_INDEX, AidUtils.fromHex(iccIssuerCodeTableIndex)));
		}
		if (iccIssuerScripts != null) {
			tagMap.put(AidUtils.ISSUER_SCRIPTS, new TlvEntry(AidUtils.ISSUER_SCRIPTS, AidUtils.fromHex(iccIssuerScripts)));
		}
		if (iccIssuerScriptResults != null) {
			tagMap.put(AidUtils.ISSUER_SCRIPT_RESULTS, new TlvEntry(AidUtils.ISSUER_SCRIPT_RESULTS, AidUtils.fromHex(iccIssuerScriptResults)));
		}
		if (iccPanMask != null) {
			tagMap.put(AidUtils.PAN_MASK, new TlvEntry(AidUtils.PAN_MASK, AidUtils.fromHex(iccPanMask)));
		}
		if (iccTransactionSequenceCounter != null) {
			tagMap.put(AidUtils.TRANSACTION_SEQUENCE_COUNTER, new TlvEntry(AidUtils.TRANSACTION_SEQUENCE_COUNTER, AidUtils.fromHex(iccTransactionSequenceCounter)));
		}

		// Scheme-specific tags follow the same rule: a non-null field is converted and added, and
		// a null field is left out.
		if (schemePunATC != null) {
			tagMap.put(AidUtils.PUNATC_T2, new TlvEntry(AidUtils.PUNATC_T2, AidUtils.fromHex(schemePunATC)));
		}
		if (schemeThirdPartyData != null) {
			tagMap.put(AidUtils.THIRD_PARTY_DATA, new TlvEntry(AidUtils.THIRD_PARTY_DATA, AidUtils.fromHex(schemeThirdPartyData)));
		}
		if (schemeMerchantCustomData != null) {
			tagMap.put(AidUtils.MERCHANT_CUSTOM_DATA, new TlvEntry(AidUtils.MERCHANT_CUSTOM_DATA, AidUtils.fromHex(schemeMerchantCustomData)));
		}
		if (schemeTerminalEntryCapability != null) {
			tagMap.put(AidUtils.TERMINAL_ENTRY_CAPABILITY, new TlvEntry(AidUtils.TERMINAL_ENTRY_CAPABILITY, AidUtils.fromHex(schemeTerminalEntryCapability)));
		}
		// Added on every call; when debug tags are requested and debugForcedAcceptanceIndicator is
		// set, that later put replaces this entry.
		if (forcedAcceptanceIndicator != null) {
			tagMap.put(AidUtils.FORCED_ACCEPTANCE_INDICATOR, new TlvEntry(AidUtils.FORCED_ACCEPTANCE_INDICATOR, AidUtils.fromHex(forcedAcceptanceIndicator)));
		}

		// Runs after all the regular tags, so debug values win on shared keys; for example, if
		// both iccMaskedEmv5A and debugApplicationPan are set and this flag is true, the PAN entry
		// is built from debugApplicationPan, and the same holds for track 2 equivalent data, TSI
		// and the forced acceptance indicator.
		if (includeDebugTags) {
			if (debugAmountAuthorizedBinary != null) {
				tagMap.put(AidUtils.AMOUNT_AUTHORISED_BINARY, new TlvEntry(AidUtils.AMOUNT_AUTHORISED_BINARY, AidUtils.fromHex(debugAmountAuthorizedBinary)));
			}
			if (debugAmountOtherBinary != null) {
				tagMap.put(AidUtils.AMOUNT_OTHER_BINARY, new TlvEntry(AidUtils.AMOUNT_OTHER_BINARY, AidUtils.fromHex(debugAmountOtherBinary)));
			}
			if (debugApplicationPan != null) {
				tagMap.put(AidUtils.APPLICATION_PRIMARY_ACCOUNT_NUMBER_PAN, new TlvEntry(AidUtils.APPLICATION_PRIMARY_ACCOUNT_NUMBER_PAN, AidUtils.fromHex(debugApplicationPan)));
			}
			if (debugTrack2EquivalentData != null) {
				tagMap.put(AidUtils.TRACK_2_EQUIVALENT_DATA, new TlvEntry(AidUtils.TRACK_2_EQUIVALENT_DATA, AidUtils.fromHex(debugTrack2EquivalentData)));
			}
			if (debugTransactionStatusInformation != null) {
				tagMap.put(AidUtils.TRANSACTION_STATUS_INFORMATION, new TlvEntry(AidUtils.TRANSACTION_STATUS_INFORMATION, AidUtils.fromHex(debugTransactionStatusInformation)));
			}
			// The PIN block and its KSN appear in the map only on this debug path, never in the
			// default toEmvTagMap() result.
			if (pinBlock != null) {
				tagMap.put(AidUtils.TRANSACTION_PERSONAL_IDENTIFICATION_NUMBER_PIN_DATA, new TlvEntry(AidUtils.TRANSACTION_PERSONAL_IDENTIFICATION_NUMBER_PIN_DATA, AidUtils.fromHex(pinBlock)));
			}
			if (pinBlockKsn != null) {
				tagMap.put(AidUtils.SRED_PIN_BLOCK_KSN, new TlvEntry(AidUtils.SRED_PIN_BLOCK_KSN, AidUtils.fromHex(pinBlockKsn)));
			}

			// Plain track values are converted with AidUtils.fromHex like every other tag value.
			if (debugPlainTrack1 != null) {
				tagMap.put(AidUtils.PLAIN_TRACK_1, new TlvEntry(AidUtils.PLAIN_TRACK_1, AidUtils.fromHex(debugPlainTrack1)));
			}
			if (debugPlainTrack2 != null) {
				tagMap.put(AidUtils.PLAIN_TRACK_2, new TlvEntry(AidUtils.PLAIN_TRACK_2, AidUtils.fromHex(debugPlainTrack2)));
			}
			if (debugAuthorisationResponseCode != null) {
				tagMap.put(AidUtils.AUTHORISATION_RESPONSE_CODE, new TlvEntry(AidUtils.AUTHORISATION_RESPONSE_CODE, AidUtils.fromHex(debugAuthorisationResponseCode)));
			}
			if (debugForcedAcceptanceIndicator != null) {
				tagMap.put(AidUtils.FORCED_ACCEPTANCE_INDICATOR, new TlvEntry(AidUtils.FORCED_ACCEPTANCE_INDICATOR, AidUtils.fromHex(debugForcedAcceptanceIndicator)));
			}
			if (debugMerchantIdentifier != null) {
				tagMap.put(AidUtils.MERCHANT_IDENTIFIER, new TlvEntry(AidUtils.MERCHANT_IDENTIFIER, AidUtils.fromHex(debugMerchantIdentifier)));
			}
			if (debugMerchantName != null) {
				tagMap.put(AidUtils.MERCHANT_NAME_AND_LOCATION, new TlvEntry(AidUtils.MERCHANT_NAME_AND_LOCATION, AidUtils.fromHex(debugMerchantName)));
			}
		}

		// The map is empty when every field read above is null, and it never holds more than one
		// entry per tag key.
		return tagMap;
	}
}
