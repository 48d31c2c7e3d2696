/*
 * Converts card-read models into EmvTransactionData, and merchant settings into a TipPolicy.
 * toCoreTransaction picks the data subtype by entry kind and passes its cardholder, other and
 * payment parts to mapTransactionData. mapTransactionData first derives the transaction method
 * from the POS entry mode, then derives the CVM result from that method and the CVM results byte,
 * and then copies the payment and other fields onto a fresh object. createTipPolicy copies
 * TransactionSettings2 fields onto an SDK TransactionSettings, with mapCashbackSuggestions and
 * mapTipSuggestions converting the list fields. The object holds no state, so its calls need no
 * particular order.
 */
package com.calvotro.payment.data.cache3

import android.util.Base64
import com.calvotro.bluetooth.device.security.TipPolicy
import com.calvotro.common.logging.Logger2
import com.calvotro.common2.model.merchant.Gateway
import com.calvotro.core.card.SignatureEntryLocation
import com.calvotro.core.card.TipModeType
import com.calvotro.core.card.TransactionSettings2
import com.calvotro.core.emv.data.EmvTransactionData
import com.calvotro.core.emv.tlv.AidUtils
import com.calvotro.payment.model.CardData
import com.calvotro.payment.model.CardHolderInfo
import com.calvotro.payment.model.EmvCardData
import com.calvotro.payment.model.EmvPaymentData
import com.calvotro.payment.model.ManualEntry
import com.calvotro.payment.model.Merchant
import com.calvotro.payment.model.OtherInfo
import com.calvotro.payment.model.SwipeCardData
import com.calvotro.payment.model.TransactionType2
import com.calvotro.payment.tip.TipConfig
import com.calvotro.sdk.v3.merchant.CashbackSuggestion
import com.calvotro.sdk.v3.merchant.MerchantProperties
import com.calvotro.sdk.v3.merchant.TipSuggestion
import com.calvotro.sdk.v3.payments.DataEntryLocation
import com.calvotro.sdk.v3.payments.TipMode
import com.calvotro.sdk.v3.payments.TransactionSettings
import com.calvotro.terminal.TransactionConfig

object TransactionMapper {
    @JvmStatic
    fun toCoreTransaction(item: CardData): EmvTransactionData? {
        // Each branch casts to the subtype that matches entryKind, so a CardData whose class
        // disagrees with its entryKind throws ClassCastException. Every branch passes DATA as the
        // transaction type, and any other entry kind returns null.
        return when (item.entryKind) {
            CardData.EntryKind.EMV -> {
                val data = item as EmvCardData
                mapTransactionData(
                    data.cardHolderInfo,
                    data.otherInfo,
                    data.paymentData,
                    TransactionType2.DATA
                )
            }

            CardData.EntryKind.SWIPE -> {
                val data = item as SwipeCardData
                mapTransactionData(
                    data.cardHolderInfo,
                    data.otherInfo,
                    data.paymentData,
                    TransactionType2.DATA
                )
            }

            CardData.EntryKind.MANUAL_ENTRY -> {
                val data = item as ManualEntry
                mapTransactionData(
                    data.cardHolderInfo,
                    data.other,
                    data.entryState,
                    TransactionType2.DATA
                )
            }

            else -> null
        }
    }


    /**
     * Each call builds a new EmvTransactionData. A null cardHolderInfo, otherInfo or paymentData
     * simply leaves its group of fields unset.
     */
    fun mapTransactionData(
        cardHolderInfo: CardHolderInfo?,
        otherInfo: OtherInfo?, paymentData: EmvPaymentData?,
        transactionType: TransactionType2,
        isCashback: Boolean = false, amountEntered: Int = 0
    ): EmvTransactionData {
        val responseTransData = EmvTransactionData()
        Logger2.log(TransactionMapper::class.java, "Map Transaction data for transactionType: " + transactionType.name)
        // Transaction method derived from the POS entry mode code
        responseTransData.txResult = when (paymentData?.iccPosEntryModeCode) {
            "05" -> EmvTransactionData.TransactionMethod.EMV_GO_ONLINE
            "07" -> EmvTransactionData.TransactionMethod.RFID_GO_ONLINE
            "80", "90" -> EmvTransactionData.TransactionMethod.MSR
            "91" -> EmvTransactionData.TransactionMethod.RFID_MSR
            else -> EmvTransactionData.TransactionMethod.MANUAL
        }
        // cvmResults must be null or non-empty, because an empty array makes get(0) throw.
        val cvmBytes = paymentData?.cvmResults
        // The lower six bits of the first CVM results byte hold the performed CVM code
        val cardCvmResult = paymentData?.let { cvmBytes?.get(0)?.toInt()?.and(0x3F) }
        // For a first byte of 0x42, 0x42 and 0x3F gives 2, so ONLINE_PIN; 0x1E gives 30, so
        // SIGNATURE. Code 1 becomes DEVICE only for contactless entry modes 07 and 91, and PIN
        // otherwise. When the byte is missing or gives any other code, the fallback depends on
        // txResult, so txResult must be set before this step.
        responseTransData.cvmResult = when (cardCvmResult) {
            0 -> EmvTransactionData.CvmResult2.CVM_FAILED
            2 -> EmvTransactionData.CvmResult2.ONLINE_PIN
            4 -> EmvTransactionData.CvmResult2.PIN
            1 -> if (paymentData?.iccPosEntryModeCode == "07" || paymentData?.iccPosEntryModeCode == "91") EmvTransactionData.CvmResult2.DEVICE else EmvTransactionData.CvmResult2.PIN
            3, 5 -> EmvTransactionData.CvmResult2.SIGNATURE_AND_PIN
            30 -> EmvTransactionData.CvmResult2.SIGNATURE
            31 -> EmvTransactionData.CvmResult2.NO_CVM_REQUIRED
            else -> when (responseTransData.txResult) {
                EmvTransactionData.TransactionMethod.EMV_GO_ONLINE, EmvTransactionData.TransactionMethod.RFID_GO_ONLINE, EmvTransactionData.TransactionMethod.RFID_MSR -> EmvTransactionData.CvmResult2.NO_CVM_REQUIRED
                else -> EmvTransactionData.CvmResult2.SIGNATURE
            }
        }
        // Manual and MSR reads for CREDIT transactions carry no CVM result, overriding whatever
        // the when above chose.
        responseTransData.cvmResult = if ((responseTransData.txResult == EmvTransactionData.TransactionMethod.MANUAL || responseTransData.txResult == EmvTransactionData.TransactionMethod.MSR) &&
            transactionType == TransactionType2.CREDIT
        ) {
            null
        } else {
            responseTransData.cvmResult
        }
        // The cardholder name and the card suffix are copied only when cardholder info is present.
        if (cardHolderInfo != null) {
            responseTransData.iccCardholderName = cardHolderInfo.name
            responseTransData.debugApplicationPan = cardHolderInfo.suffix
        }

        Logger2.log(TransactionMapper::class.java, "Map paymentData in transactionData");
        // Chip fields are copied one-to-one, with these exceptions: cvmResults becomes a hex
        // string, and the offline spending amount becomes a Double, with null staying null. Also,
        // schemeTerminalEntryCapability is always "05", and debugTransactionStatusInformation
        // repeats iccTsi.
        if (paymentData != null) {
            responseTransData.iccAdditionalTerminalCapabilities = paymentData.iccAdditionalTerminalCapabilities
            responseTransData.iccAmountAuthorized = paymentData.iccAmountAuthorized
            responseTransData.iccAmountOther = paymentData.iccAmountOther
            responseTransData.iccApplicationCryptogram = paymentData.iccApplicationCryptogram
            responseTransData.iccApplicationEffectiveDate = paymentData.iccApplicationEffectiveDate
            responseTransData.iccApplicationExpirationDate = paymentData.iccApplicationExpirationDate
            responseTransData.iccApplicationIdentifierTerminal = paymentData.iccApplicationIdentifierTerminal
            responseTransData.iccApplicationIdentifierCard = paymentData.iccApplicationIdentifierCard
            responseTransData.iccApplicationInterchangeProfile = paymentData.iccApplicationInterchangeProfile
            responseTransData.iccApplicationLabel = paymentData.iccApplicationLabel
            responseTransData.iccApplicationPanSequenceNumber = paymentData.iccApplicationPanSequenceNumber
            responseTransData.iccTransactionSequenceCounter = paymentData.iccTransactionSequenceCounter
            responseTransData.iccApplicationTransactionCounter = paymentData.iccApplicationTransactionCounter
            responseTransData.iccApplicationUsageControl = paymentData.iccApplicationUsageControl
            responseTransData.iccApplicationVersionNumber = paymentData.iccApplicationVersionNumber
            responseTransData.iccIssuerApplicationPreferredName = paymentData.iccIssuerApplicationPreferredName
            responseTransData.iccIssuerCodeTableIndex = paymentData.iccIssuerCodeTableIndex
            responseTransData.iccContainer = paymentData.iccContainer
            responseTransData.iccCryptogramInformationData = paymentData.iccCryptogramInformationData
            responseTransData.iccCvmResults = paymentData.cvmResults?.let(AidUtils::toHex)
            responseTransData.iccInterfaceDeviceSerialNumber = paymentData.iccInterfaceDeviceSerialNumber
            responseTransData.iccIssuerApplicationData = paymentData.iccIssuerApplicationData
            responseTransData.iccPosEntryModeCode = paymentData.iccPosEntryModeCode
            responseTransData.iccTerminalCapabilities = paymentData.iccTerminalCapabilities
            responseTransData.iccTerminalCountryCode = paymentData.iccTerminalCountryCode
            responseTransData.iccTerminalType = paymentData.iccTerminalType
            responseTransData.iccTransactionCurrencyCode = paymentData.iccTransactionCurrencyCode
            responseTransData.iccTransactionCurrencyExponent = paymentData.iccTransactionCurrencyExponent
            responseTransData.transactionDate = paymentData.transactionDate
            responseTransData.iccTransactionSequenceCounter = paymentData.iccTransactionSequenceCounter
            responseTransData.iccTransactionTime = paymentData.iccTransactionTime
            responseTransData.iccTransactionType = paymentData.iccTransactionType
            responseTransData.iccTsi = paymentData.iccTsi
            responseTransData.iccTvr = paymentData.iccTvr
            responseTransData.issuerCountryCode = paymentData.issuerCountryCode
            responseTransData.iccUnpredictableNumber = paymentData.iccUnpredictableNumber
            responseTransData.iccIssuerActionCodeDefault = paymentData.iccIssuerActionCodeDefault
            responseTransData.iccIssuerActionCodeDenial = paymentData.iccIssuerActionCodeDenial
            responseTransData.iccIssuerActionCodeOnline = paymentData.iccIssuerActionCodeOnline
            responseTransData.iccTransactionCategoryCode = paymentData.iccTransactionCategoryCode
            responseTransData.maskedManualPan = paymentData.maskedManualPan
            val availableOfflineSpendingAmount = paymentData.availableOfflineSpendingAmount
            responseTransData.availableOfflineSpendingAmount =
                availableOfflineSpendingAmount?.toDouble()
            responseTransData.terminalID = paymentData.terminalID
            responseTransData.schemeTerminalEntryCapability = "05"
            responseTransData.debugMerchantName = paymentData.debugMerchantName
            responseTransData.debugMerchantIdentifier = paymentData.debugMerchantIdentifier
            responseTransData.debugAmountAuthorizedBinary = paymentData.debugAmountAuthorizedBinary
            responseTransData.debugAmountOtherBinary = paymentData.debugAmountOtherBinary
            responseTransData.debugAuthorisationResponseCode = paymentData.debugAuthorisationResponseCode
            responseTransData.debugTrack2EquivalentData = paymentData.debugTrack2EquivalentData
            responseTransData.debugTransactionStatusInformation = paymentData.iccTsi
            responseTransData.iccAdditionalTerminalCapabilities = paymentData.iccAdditionalTerminalCapabilities
            responseTransData.schemeThirdPartyData = paymentData.schemeThirdPartyData
        }

        // This block runs after the payment block, so when otherInfo is present its values replace
        // the iccTransactionTime copied from paymentData.
        if (otherInfo != null) {
            responseTransData.sred = otherInfo.sredDataTrack2
            responseTransData.ksn = otherInfo.cardholderName
            responseTransData.pinBlock = otherInfo.ksn
            responseTransData.pinBlockKsn = otherInfo.track2Data
            responseTransData.iccMaskedEmv57 = otherInfo.expiry
            // The SRED track-2 value is decoded from hex and re-encoded as Base64 without line
            // breaks. It stays null when sredDataTrack2 is null.
            responseTransData.transArmorEncryptedEmvTag57 =
                otherInfo.sredDataTrack2?.let {
                    Base64.encodeToString(
                        AidUtils.hexToBytes(it),
                        Base64.NO_WRAP
                    )
                }
            responseTransData.msrMaskedTrack1 = otherInfo.pan
            responseTransData.iccTransactionDate = otherInfo.serviceCode
            responseTransData.iccTransactionTime = otherInfo.discretionaryData
            responseTransData.activeReaders = otherInfo.status
            responseTransData.transArmorKeyId = otherInfo.encryptedData
        }
        return responseTransData;
    }
    /**
     * The Merchant handed to TipPolicy is built fresh, with empty MerchantProperties, and only the
     * gateway's enabled flag is set. A null transactionSettings yields a default
     * TransactionSettings on which no setter is called.
     */
    fun createTipPolicy(
        merchant: Merchant,
        transactionSettings: TransactionSettings2?
    ): TipPolicy {
        return TipPolicy(
            // The payment merchant's gateway counts as enabled when it names its gateway API.
            com.calvotro.common2.model.merchant.Merchant().setProperties(MerchantProperties())
                .setGateway(Gateway().setEnabled(merchant.gatewayInfo.paymentGatewayApi != null)),
            TransactionSettings().apply {
                if (transactionSettings != null) {
                    setRemoteConfirmationRequired(transactionSettings.remoteConfirmationRequired)
                    setAllowOfflinePayment(transactionSettings.allowOfflinePayment)
                    setApproveOfflinePaymentWithoutPrompt(transactionSettings.approveOfflinePaymentWithoutPrompt)
                    setCloverShouldHandleReceipts(transactionSettings.cloverShouldHandleReceipts)
                    setDisableCashBack(transactionSettings.disableCashBack)
                    setDisableRestartTransactionOnFailure(transactionSettings.disableRestartTransactionOnFailure)
                    setForceOfflinePayment(transactionSettings.forceOfflinePayment)
                    // The helpers turn a null suggestion list into an empty list, so the setter
                    // never receives null.
                    setCashbackSuggestions(mapCashbackSuggestions(transactionSettings.cashbackSuggestions))
                    signatureThreshold = transactionSettings.signatureThreshold
                    // Each known SignatureEntryLocation maps to the like-named DataEntryLocation,
                    // and any other value, null included, sets null.
                    setSignatureEntryLocation(
                        when (transactionSettings.signatureEntryLocation) {
                            SignatureEntryLocation.ON_SCREEN -> DataEntryLocation.ON_SCREEN
                            SignatureEntryLocation.ON_PAPER -> DataEntryLocation.ON_PAPER
                            SignatureEntryLocation.NONE -> DataEntryLocation.NONE
                            else -> null
                        }
                    )
                    // The five known tip modes map by name to the SDK TipMode, and any other
                    // value, null included, sets null.
                    setTipMode(
                        when (transactionSettings.tipMode) {
                            TipModeType.ON_SCREEN_BEFORE_PAYMENT -> TipMode.ON_SCREEN_BEFORE_PAYMENT
                            TipModeType.ON_SCREEN_AFTER_PAYMENT -> TipMode.ON_SCREEN_AFTER_PAYMENT
                            TipModeType.ON_PAPER -> TipMode.ON_PAPER
                            TipModeType.TIP_PROVIDED -> TipMode.TIP_PROVIDED
                            TipModeType.NO_TIP -> TipMode.NO_TIP
                            else -> null
                        }
                    )
                    setTippableAmount(transactionSettings.tippableAmount)
                    setForcePinEntryOnSwipe(transactionSettings.forcePinEntryOnSwipe)
                    cardEntryMethods = transactionSettings.cardEntryMethods
                    setDisableReceiptSelection(transactionSettings.disableReceiptSelection)
                    setDisableDuplicateCheck(transactionSettings.disableDuplicateCheck)
                    setEnableKioskMode(transactionSettings.enableKioskMode)
                    setTipSuggestions(mapTipSuggestions(transactionSettings.tipSuggestions))
                }
            }
        )
    }

    /**
     * Creates one CashbackSuggestion per amount, in input order. A null list yields an empty list.
     */
    private fun mapCashbackSuggestions(cashbackSuggestions: List<TransactionConfig.Amount>?): List<CashbackSuggestion> {
        val suggestions = mutableListOf<CashbackSuggestion>()
        cashbackSuggestions?.forEach { cashbackSuggestion ->
            val suggest = CashbackSuggestion()
            suggest.setAmount(cashbackSuggestion.amount)
            suggestions.add(suggest)
        }
        return suggestions
    }

    /**
     * Copies each TipConfig in input order, and a null list yields an empty list. setFlatTip
     * receives true whenever flatTip is non-null, whatever its value, so only its presence is
     * kept.
     */
    private fun mapTipSuggestions(tipSuggestions: List<TipConfig>?): List<TipSuggestion> {
        val suggestions = mutableListOf<TipSuggestion>()
        tipSuggestions?.forEach { tipSuggestion ->
            val suggest = TipSuggestion()
            suggest.setId(tipSuggestion.id)
            suggest.setName(tipSuggestion.name)
            suggest.setAmount(tipSuggestion.amount)
            suggest.setFlatTip(tipSuggestion.flatTip != null)
            suggest.setPercentage(tipSuggestion.percentage)
            suggest.setIsEnabled(tipSuggestion.isEnabled)
            suggestions.add(suggest)
        }
        return suggestions
    }
}
