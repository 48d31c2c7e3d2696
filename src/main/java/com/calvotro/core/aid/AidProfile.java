/*
 * Maps payment application identifiers, given as hex strings and stored as bytes, to enum
 * constants that carry debit and common-debit flags and an optional card type. A lookup goes from
 * a hex string through fromString to valueOf, which tests every constant in declaration order by
 * prefix. When several AIDs share a prefix, the order of the constants decides which one is
 * returned.
 */
package com.calvotro.core.aid;

import com.calvotro.core.CardType2;
import com.calvotro.core.emv.tlv.AidUtils;

import java.util.Arrays;

public enum AidProfile {
    VISA_CREDIT_OR_DEBIT("A0000000031010", CardType2.VISA),
    VISA_ELECTRON("A0000000032010", CardType2.VISA),
    VISA_V_PAY("A0000000032020", true, false, CardType2.VISA),
    VISA_PLUS("A0000000038010", CardType2.VISA),
    VISA_COMMON_DEBIT_AID("A0000000980840", true, true, CardType2.VISA),
    VISA_INTERLINK_DEBIT("A0000000033010", true, false, CardType2.VISA),

    MASTERCARD_CREDIT_OR_DEBIT("A0000000041010", CardType2.MC),
    MASTERCARD_MAESTRO("A0000000043060", true, false, CardType2.MAESTRO),
    MASTERCARD_CIRRUS("A0000000046000", CardType2.MC),
    MASTERCARD_MAESTRO_COMMON_DEBIT_AID("A0000000042203", true, true, CardType2.MC),
    MASTERCARD_MAESTRO_UK_SWITCH("A0000000050001", CardType2.MC),

    AMERICAN_EXPRESS("A00000002501"),
    AMERICAN_EXPRESS_DEBIT("A00000002504"),

    LINK_UK_ATM("A0000000291010"),

    CB_FRANCE_CREDIT_OR_DEBIT("A0000000421010"),
    CB_FRANCE_CD_DEBIT_ONLY("A0000000422010"),

    JCB("A0000000651010"),

    DANKORT_DENMARK("A0000001211010"),

    CO_GE_BAN_ITALY("A0000001410001"),

    DINERS_CLUB_DISCOVER("A0000001523010"),
    DISCOVER_COMMON_DEBIT_AID("A0000001524010", true, true),

    BANRISUL_BRAZIL("A0000001544442"),
    GOOD_CARD_BRAZIL("A0000005081214"),

    SPAN2_SAUDI_ARABIA("A00000022820101010"),

    INTERAC_CANADA("A0000002771010", true, false, CardType2.INTERAC),

    DISCOVER("A0000003241010"),


    UNION_PAY_DEBIT("A000000333010101", true, false, CardType2.CHINA_UNION_PAY),
    UNION_PAY_CREDIT("A000000333010102", CardType2.CHINA_UNION_PAY),//credit
    UNION_PAY_QUASI_CREDIT("A000000333010103", CardType2.CHINA_UNION_PAY),//credit
    UNION_PAY_ELECTRONIC_CASH("A000000333010106", CardType2.CHINA_UNION_PAY),
    UNION_PAY_COMMON_DEBIT("A000000333010108", true, true, CardType2.CHINA_UNION_PAY),


    ZKA_GERMANY_GIROCARD("A0000003591010028001"),
    EMV5_ZKA_GERMANY_GIROCARD("D27600002547410100"),
    EAPS_ZKA_GERMANY_GIROCARD("A0000003591010"),
    EAPS_BANCOMAT_ITALY("A00000035910100380"),

    VERVE_NIGERIA("A0000003710001"),

    THE_EXCHANGE_NETWORK_ATM_NETWORK("A0000004391010"),

    RUPAY_INDIA("A0000005241010"),
    PRO100_RUSSIA("A0000004320001")
    ;

    private final byte[] aid;
    private final boolean isDebit;
    private final boolean isCommon;
    private final CardType2 cardType;

    /**
     * Constants built from only an AID get isDebit and isCommon false and a null card type, so
     * getCardType returns null for them, as for JCB.
     */
    AidProfile(String aid) {
        this(aid, false, false, null);
    }

    AidProfile(String aid, CardType2 cardType) {
        this(aid, false, false, cardType);
    }

    /**
     * Sets both flags but leaves the card type null, as for DISCOVER_COMMON_DEBIT_AID.
     */
    AidProfile(String aid, boolean isDebit, boolean isCommon) {
        this(aid, isDebit, isCommon, null);
    }

    AidProfile(String aid, boolean isDebit, boolean isCommon, CardType2 cardType) {
        // The hex text is converted once, when the constant is created, and getHexValue converts
        // the stored bytes back.
        this.aid = AidUtils.hexToBytes(aid);
        this.isDebit = isDebit;
        this.isCommon = isCommon;
        this.cardType = cardType;
    }

    public final CardType2 getCardType() {
        return this.cardType;
    }

    public static String getReceiptString(String aidHex) {
        // the lookup result is not used; the input is returned unchanged
        fromString(aidHex);
        return aidHex;
    }

    public static AidProfile fromString(String value) {
        // Hex text needs two characters per byte, so a null or odd-length string returns null
        // without being converted; "A00000000" has 9 characters and gives null.
        if (null == value || value.length() % 2 != 0) {
            return null;
        } else {
            byte[] byteValue = AidUtils.hexToBytes(value);
            return valueOf(byteValue);
        }
    }

    public static AidProfile valueOf(byte[] aid){
        for (AidProfile aidProfile : AidProfile.values()){
            // An input at least as long as a constant's AID matches when its leading bytes equal
            // that AID, so "A000000003101001" matches VISA_CREDIT_OR_DEBIT on its first seven
            // bytes; an input shorter than the AID skips that constant, and null comes back when
            // no constant matches.
            if (aid.length >= aidProfile.aid.length && Arrays.equals(Arrays.copyOfRange(aid, 0, aidProfile.aid.length), aidProfile.aid)){
                return aidProfile;
            }
        }
        return null;
    }

    public final String getHexValue() {
        return AidUtils.bytesToHex(this.aid);
    }


    public final byte[] getByteValue() {
        return this.aid;
    }

    public final boolean isDebit() {
        return this.isDebit;
    }

    public final boolean isCommon() {
        return isCommon;
    }

}
