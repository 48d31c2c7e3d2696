/*
 * Converts between the payment SDK's public model types and the internal card, device and settings
 * types, in one object whose functions each build a new result and share no state except one
 * compiled pattern. Card data goes from a CardData through TransactionMapper and the core CardData
 * into a PaymentCardRequest. Failures go from one of three exception types into a ScanError with a
 * code, message and severity. Device descriptions go out through toRecord and partly back through
 * fromRecord, and transaction settings convert both ways through paired enum branches and list
 * helpers.
 */
package com.calvotro.payment.sdk.converter

import com.calvotro.common.card.CardDataHolder
import com.calvotro.core.model.card.CardLevel2Data
import com.calvotro.core.card.CardUtils
import com.calvotro.core.card.PaymentCard
import com.calvotro.core.card.SignatureEntryLocation
import com.calvotro.core.card.TipModeType
import com.calvotro.core.card.TransactionSettings2
import com.calvotro.core.emv.tlv.AidUtils
import com.calvotro.payment.api.error.ProcessingException
import com.calvotro.payment.api.error.ResultException
import com.calvotro.payment.api.error.SecurityViolationException
import com.calvotro.payment.data.cache3.TransactionMapper
import com.calvotro.payment.model.AdditionalCharge2
import com.calvotro.payment.model.BleDeviceInfo
import com.calvotro.payment.model.CardBillingInfo
import com.calvotro.payment.model.CardData
import com.calvotro.payment.model.CardStatusCode
import com.calvotro.payment.model.ConnectionInfo
import com.calvotro.payment.model.EmvCardData
import com.calvotro.payment.model.GlobalBinInfo
import com.calvotro.payment.model.GlobalBinProcessingInfo
import com.calvotro.payment.model.SwipeCardData
import com.calvotro.payment.model.SwipeMode
import com.calvotro.payment.tip.TipConfig
import com.calvotro.sdk.v3.merchant.CashbackSuggestion
import com.calvotro.sdk.v3.merchant.TipSuggestion
import com.calvotro.sdk.v3.payment.client.model.CardErrorCode
import com.calvotro.sdk.v3.payment.client.model.DeviceState
import com.calvotro.sdk.v3.payment.client.model.ErrorSeverity
import com.calvotro.sdk.v3.payment.client.model.Severity
import com.calvotro.sdk.v3.payment.client.model.SigningState
import com.calvotro.sdk.v3.payment.client.model.DeviceInfo2
import com.calvotro.sdk.v3.payment.client.model.PaymentCardRequest
import com.calvotro.sdk.v3.payment.client.model.ScanError
import com.calvotro.sdk.v3.payment.client.model.TransactionError
import com.calvotro.sdk.v3.payment.client.model.VersionInfo
import com.calvotro.sdk.v3.payments.AdditionalCharge
import com.calvotro.sdk.v3.payments.AdditionalChargeType
import com.calvotro.sdk.v3.payments.DataEntryLocation
import com.calvotro.sdk.v3.payments.Payment
import com.calvotro.sdk.v3.payments.PurchaseCardBillingInfo
import com.calvotro.sdk.v3.payments.PurchaseCardL2
import com.calvotro.sdk.v3.payments.TipMode
import com.calvotro.sdk.v3.payments.TransactionSettings
import com.calvotro.terminal.TransactionConfig
import java.util.regex.Pattern

object PaymentConverter {
  /**
   * The whole input must match: one or two digits, then two digits, then four. "12252024" splits
   * into 12, 25 and 2024, while "1252024" splits into 1, 25 and 2024, because the first group has
   * to leave exactly six digits for the other two.
   */
  private val DATE_PATTERN = Pattern.compile("(\\d?\\d)(\\d\\d)(\\d\\d\\d\\d)")

  /**
   * Builds the core card from the mapped transaction. For chip and swipe entries it then replaces
   * the masked tracks with the reader's track data, run through AidUtils.hexToBytes and decoded as
   * UTF-8, before converting the card to card details.
   */
  fun toCardData(cardData: CardData): PaymentCardRequest {
    val paymentCardRequest = PaymentCardRequest()
    val fromTransactionData = com.calvotro.common.card.CardData.fromTransactionData(
      TransactionMapper.toCoreTransaction(cardData))
    // Any other entry kind keeps the masked tracks that fromTransactionData already set.
    when (cardData.entryKind) {
      CardData.EntryKind.EMV -> {
        // The cast assumes the EMV entry kind only arrives with an EmvCardData; any other subtype
        // throws ClassCastException here.
        val track2 = (cardData as EmvCardData).otherInfo.track2Data
        // A null track2 leaves the earlier masked value in place instead of clearing it.
        if (track2 != null) {
          fromTransactionData.maskedTrack2 = String(
            AidUtils.hexToBytes(track2),
            Charsets.UTF_8)
        }
      }
      CardData.EntryKind.SWIPE -> {
        // After this cast, cardData is treated as SwipeCardData for the rest of the branch, and
        // the cast throws ClassCastException if it is not one.
        cardData as SwipeCardData
        val track2 = cardData.otherInfo.track2Data
        if (track2 != null) {
          fromTransactionData.maskedTrack2 = String(
            AidUtils.hexToBytes(track2),
            Charsets.UTF_8)
        }
        // Track 1 is handled separately from track 2, so either one can be replaced while the
        // other keeps its earlier value.
        val track1 = cardData.otherInfo.track1Data
        if (track1 != null) {
          fromTransactionData.maskedTrack1 = String(
            AidUtils.hexToBytes(track1),
            Charsets.UTF_8)
        }
      }
      else -> {}
    }
    // This is the PaymentConverter in common2, written with its full name because this object has
    // the same simple name.
    paymentCardRequest.setCardDetails(com.calvotro.common2.converter.PaymentConverter.toCardDetails(fromTransactionData))
    return paymentCardRequest
  }

  /**
   * Builds a request from bare track strings with no transaction behind them. The same strings
   * serve as both masked and plain tracks, and the card is marked unencrypted.
   */
  fun buildCardInfo(maskedTrack1: String?, maskedTrack2: String?): PaymentCardRequest {
    val cardRequest = PaymentCardRequest()
    val fromCardData = com.calvotro.common.card.CardData()
    fromCardData.encrypted = false
    fromCardData.maskedTrack1 = maskedTrack1
    // Both tracks are in place before the CardUtils lookups below, which are handed this same
    // object.
    fromCardData.track1 = fromCardData.maskedTrack1
    fromCardData.maskedTrack2 = maskedTrack2
    fromCardData.track2 = fromCardData.maskedTrack2
    // The cast requires the core CardData to implement PaymentCard. Both names refer to one
    // object, so the field writes that follow through fromCardData are visible through paymentCard
    // too.
    val paymentCard = fromCardData as PaymentCard
    fromCardData.cardholderName = CardUtils.getName(paymentCard)
    fromCardData.firstName = CardUtils.getFirstName(paymentCard)
    fromCardData.lastName = CardUtils.getLastName(paymentCard)
    // The expiration is read from the two track strings passed in directly, not from the card
    // object; null tracks are passed through unchanged.
    fromCardData.exp = CardUtils.getExpirationFromTrack(fromCardData.maskedTrack1,
      fromCardData.maskedTrack2)
    fromCardData.last4 = CardUtils.getLast4(paymentCard)
    fromCardData.first4 = CardUtils.getFirst6(paymentCard)
    cardRequest.setCardDetails(com.calvotro.common2.converter.PaymentConverter.toCardDetails(paymentCard))
    return cardRequest
  }

  /**
   * Translates the exception's numeric code into the client error enum by comparing it with each
   * CardStatusCode's code in the listed order. The first matching branch wins.
   */
  fun toCardError(processingException: ProcessingException): ScanError {
    val statusCode = processingException.code
    // Several statuses share one result. x0B and x1D both give INSERT_CARD, xA1 and xB7 give
    // CANNOT_READ_CARD, and x9F and xC1 give CARD_REMOVED. A code not listed falls to
    // ERROR_NOT_DEFINED, the same result as xFF.
    val code = when (statusCode) {
      CardStatusCode.x00_N_A.code -> CardErrorCode.N_A
      CardStatusCode.x01_AMOUNT.code -> CardErrorCode.AMOUNT
      CardStatusCode.x02_AMOUNT_OK.code -> CardErrorCode.AMOUNT_OK
      CardStatusCode.x03_APPROVED.code -> CardErrorCode.APPROVED
      CardStatusCode.x04_CALL_YOUR_BANK.code -> CardErrorCode.CALL_YOUR_BANK
      CardStatusCode.x05_CANCEL_OR_ENTER.code -> CardErrorCode.CANCEL_OR_ENTER
      CardStatusCode.x06_CARD_ERROR.code -> CardErrorCode.CARD_ERROR
      CardStatusCode.x07_DECLINED.code -> CardErrorCode.DECLINED
      CardStatusCode.x08_ENTER_AMOUNT.code -> CardErrorCode.ENTER_AMOUNT
      CardStatusCode.x09_ENTER_PIN.code -> CardErrorCode.ENTER_PIN
      CardStatusCode.x0A_INCORRECT_PIN.code -> CardErrorCode.INCORRECT_PIN
      CardStatusCode.x0B_INSERT_CARD.code -> CardErrorCode.INSERT_CARD
      CardStatusCode.x0C_NOT_ACCEPTED.code -> CardErrorCode.NOT_ACCEPTED
      CardStatusCode.x0D_PIN_OK.code -> CardErrorCode.PIN_OK
      CardStatusCode.x0E_PLEASE_WAIT.code -> CardErrorCode.PLEASE_WAIT
      CardStatusCode.x0F_PROCESSING_ERROR.code -> CardErrorCode.PROCESSING_ERROR
      CardStatusCode.x10_REMOVE_CARD.code -> CardErrorCode.REMOVE_CARD
      CardStatusCode.x11_USE_CHIP_READER.code -> CardErrorCode.USE_CHIP_READER
      CardStatusCode.x12_USE_MAGSTRIPE.code -> CardErrorCode.USE_MAGSTRIPE
      CardStatusCode.x13_TRY_AGAIN.code -> CardErrorCode.TRY_AGAIN
      CardStatusCode.x14_WELCOME.code -> CardErrorCode.WELCOME
      CardStatusCode.x15_PRESENT_CARD.code -> CardErrorCode.PRESENT_CARD
      CardStatusCode.x16_PROCESSING.code -> CardErrorCode.PROCESSING
      CardStatusCode.x17_CARD_READ_OK_REMOVE_CARD.code -> CardErrorCode.CARD_READ_OK_REMOVE_CARD
      CardStatusCode.x18_INSERT_OR_SWIPE_CARD.code -> CardErrorCode.INSERT_OR_SWIPE_CARD
      CardStatusCode.x19_PRESENT_ONE_CARD_ONLY.code -> CardErrorCode.PRESENT_ONE_CARD_ONLY
      CardStatusCode.x1A_APPROVED_SIGN.code -> CardErrorCode.APPROVED_SIGN
      CardStatusCode.x1B_AUTHORIZING_WAIT.code -> CardErrorCode.AUTHORIZING_WAIT
      CardStatusCode.x1C_ERROR_USE_OTHER_CARD.code -> CardErrorCode.ERROR_USE_OTHER_CARD
      CardStatusCode.x1D_INSERT_CARD.code -> CardErrorCode.INSERT_CARD
      CardStatusCode.x1E_CLEAR_DISPLAY.code -> CardErrorCode.CLEAR_DISPLAY
      CardStatusCode.x20_SEE_PHONE.code -> CardErrorCode.SEE_PHONE
      CardStatusCode.x21_PRESENT_CARD_AGAIN.code -> CardErrorCode.PRESENT_CARD_AGAIN
      CardStatusCode.x22_TRY_SWIPE_OR_OTHER_CARD.code -> CardErrorCode.INSERT_SWIPE_TRY_OTHER_CARD
      CardStatusCode.x81_SELECT_ACCOUNT.code -> CardErrorCode.SELECT_ACCOUNT
      CardStatusCode.x82_MAG_PROCESSING.code -> CardErrorCode.MAG_PROCESSING
      CardStatusCode.x83_SELECT_LANGUAGE.code -> CardErrorCode.SELECT_LANGUAGE
      CardStatusCode.x84_CANCELLED.code -> CardErrorCode.CANCELLED
      CardStatusCode.x85_SWIPE_CARD.code -> CardErrorCode.SWIPE_CARD
      CardStatusCode.x86_FAILED.code -> CardErrorCode.FAILED
      CardStatusCode.x87_CASHBACK.code -> CardErrorCode.CASHBACK
      CardStatusCode.x88_CASHBACK_OK.code -> CardErrorCode.CASHBACK_OK
      CardStatusCode.x89_REFERRAL.code -> CardErrorCode.REFERRAL
      CardStatusCode.x8A_THANK_YOU.code -> CardErrorCode.THANK_YOU
      CardStatusCode.x8B_TRANSACTION_NOT_PERMITTED.code -> CardErrorCode.TRANSACTION_NOT_PERMITTED
      CardStatusCode.x8C_SELECT.code -> CardErrorCode.SELECT
      CardStatusCode.x8D_DEFAULT_ACCOUNT.code -> CardErrorCode.DEFAULT_ACCOUNT
      CardStatusCode.x8E_SAVINGS_ACCOUNT.code -> CardErrorCode.SAVINGS_ACCOUNT
      CardStatusCode.x8F_CHECKING_ACCOUNT.code -> CardErrorCode.CHECKING_ACCOUNT
      CardStatusCode.x90_CREDIT_ACCOUNT.code -> CardErrorCode.CREDIT_ACCOUNT
      CardStatusCode.x91_CARD_EXPIRED.code -> CardErrorCode.CARD_EXPIRED
      CardStatusCode.x92_PIN_REQUIRED_SEE_ATTENDANT.code -> CardErrorCode.PIN_REQUIRED_SEE_ATTENDANT
      CardStatusCode.x93_PIN_REQUIRED_CL_NOT_PROCESSED.code -> CardErrorCode.PIN_REQUIRED_CL_NOT_PROCESSED
      CardStatusCode.x94_PASSCODE_REQUIRED_SEE_MOBILE_APP.code -> CardErrorCode.PASSCODE_REQUIRED_SEE_MOBILE_APP
      CardStatusCode.x95_TOO_MANY_TAPS.code -> CardErrorCode.TOO_MANY_TAPS
      CardStatusCode.x96_PAYMENT_TYPE_NOT_ACCEPTED.code -> CardErrorCode.PAYMENT_TYPE_NOT_ACCEPTED
      CardStatusCode.x97_PURCHASE.code -> CardErrorCode.PURCHASE
      CardStatusCode.x98_REFUND.code -> CardErrorCode.REFUND
      CardStatusCode.x99_TIMEOUT.code -> CardErrorCode.TIMEOUT
      CardStatusCode.x64_PAYMENT_AMT_OVER_OFFLINE_LIMIT.code -> CardErrorCode.PAYMENT_AMT_OVER_OFFLINE_LIMIT
      CardStatusCode.x65_PAYMENT_AMT_OVER_TOTAL_OFFLINE_LIMIT.code -> CardErrorCode.PAYMENT_AMT_OVER_TOTAL_OFFLINE_LIMIT
      CardStatusCode.x66_PENDING_OFFLINE_PAYMENTS_OVER_MAX_DAYS.code -> CardErrorCode.PENDING_OFFLINE_PAYMENTS_OVER_MAX_DAYS
      CardStatusCode.x67_OVER_OFFLINE_LIMIT_THRESHOLD.code -> CardErrorCode.OVER_OFFLINE_LIMIT_THRESHOLD
      CardStatusCode.x9A_DUPLICATE_PAYMENT.code -> CardErrorCode.DUPLICATE_PAYMENT
      CardStatusCode.x9B_FINAL_AMOUNT_NOT_AVAILABLE.code -> CardErrorCode.FINAL_AMOUNT_NOT_AVAILABLE
      CardStatusCode.x9C_INTERACT_NOT_VAULTED.code -> CardErrorCode.INTERACT_NOT_VAULTED
      CardStatusCode.x9D_UNION_PAY_NOT_VAULTED.code -> CardErrorCode.UNION_PAY_NOT_VAULTED
      CardStatusCode.x9E_CARD_NOT_VAULTED.code -> CardErrorCode.CARD_NOT_VAULTED
      CardStatusCode.x9F_CARD_REMOVED.code -> CardErrorCode.CARD_REMOVED
      CardStatusCode.xA0_CHIP_NOT_ALLOWED.code -> CardErrorCode.CHIP_NOT_ALLOWED
      CardStatusCode.xA1_CANNOT_READ_CARD.code -> CardErrorCode.CANNOT_READ_CARD
      CardStatusCode.xA6_CL_TRY_ANOTHER_INTERFACE.code -> CardErrorCode.CL_TRY_ANOTHER_INTERFACE
      CardStatusCode.xA7_COMMUNICATION_ERROR.code -> CardErrorCode.COMMUNICATION_ERROR
      CardStatusCode.xA8_PIN_ENTRY_NOT_ALLOWED_ERROR.code -> CardErrorCode.PIN_ENTRY_NOT_ENABLED_ERROR
      CardStatusCode.xA9_WRONG_CARD.code -> CardErrorCode.REFUND_WRONG_CARD
      CardStatusCode.xAA_MISSING_ENTITLEMENT_ERROR.code -> CardErrorCode.MISSING_MERCHANT_ENTITLEMENT
      CardStatusCode.xFE_CHIP_APPLICATION_BLOCKED.code -> CardErrorCode.CHIP_APPLICATION_BLOCKED
      CardStatusCode.xFF_NOT_DEFINED.code -> CardErrorCode.ERROR_NOT_DEFINED
      CardStatusCode.x23_TRANSPORT_ERROR_EXPECTED_NETWORK_EXCEPTION.code -> CardErrorCode.NOT_CONNECTED
      CardStatusCode.xB1_PRE_NOT_SUPPORTED.code -> CardErrorCode.PRE_AUTH_NOT_SUPPORTED_FOR_CARD_TYPE
      CardStatusCode.xB3_SCA_CHIP_AND_PIN.code -> CardErrorCode.SCA_CHIP_AND_PIN
      CardStatusCode.xB4_SCA_RESTART_CONTACTLESS_TX.code -> CardErrorCode.SCA_RESTART_CONTACTLESS_TX
      CardStatusCode.xB6_MSR_TRACK2_MISSING.code -> CardErrorCode.MSR_TRACK2_MISSING
      CardStatusCode.xB7_OFFLINE_DECLINED.code -> CardErrorCode.CANNOT_READ_CARD
      CardStatusCode.xB8_PAN_LENGTH_NOT_CORRECT.code -> CardErrorCode.INVALID_CARD_NUMBER_LENGTH
      CardStatusCode.xB9_EXPIRY_DATE_LENGTH_NOT_CORRECT.code -> CardErrorCode.INVALID_EXPIRY_DATE_LENGTH
      CardStatusCode.xBA_CVV_LENGTH_NOT_CORRECT.code -> CardErrorCode.INVALID_CVV_LENGTH
      CardStatusCode.xBB_MERCHANT_ID_NOT_PROVIDED.code -> CardErrorCode.MERCHANT_ID_NOT_PROVIDED
      CardStatusCode.xBC_FISCAL_INVOICE_NOT_PROVIDED.code -> CardErrorCode.FISCAL_INVOICE_NOT_PROVIDED
      CardStatusCode.xBD_INSTALLMENT_NOT_PROVIDED.code -> CardErrorCode.INSTALLMENT_NOT_PROVIDED
      CardStatusCode.xBE_LAST_FOUR_NOT_VALIDATED.code -> CardErrorCode.LAST_FOUR_NOT_PROVIDED
      CardStatusCode.xA3_MAC_VERIFICATION_FAILED.code -> CardErrorCode.MAC_VERIFICATION_ERROR
      CardStatusCode.xC1_CARD_REMOVED_BEFORE_FINALIZING_TX.code -> CardErrorCode.CARD_REMOVED
      CardStatusCode.xC0_PAYMENT_CARD_CONFIG_NOT_FOUND.code -> CardErrorCode.BIN_GLOBAL_ERROR
      CardStatusCode.xC4_OFFLINE_NOT_SUPPORTED_CARD_TYPE.code -> CardErrorCode.CARD_TYPE_OFFLINE_NOT_SUPPORTED
      CardStatusCode.xC5_VOID_QUEUED.code -> CardErrorCode.VOID_FAILED
      CardStatusCode.xC6_MERCHANT_ID_CONFIG_NOT_FOUND.code -> CardErrorCode.MERCHANT_ID_CONFIG_NOT_FOUND
      CardStatusCode.xC7_EBT_CARD_NOT_ALLOWED.code -> CardErrorCode.EBT_NOT_ALLOWED
      CardStatusCode.xFD_IDLE_TIMEOUT.code -> CardErrorCode.IDLE_TIMEOUT
      CardStatusCode.xE0_CARD_ERROR_USE_CHIP_READER.code -> CardErrorCode.NEXO_CARD_ERROR_USE_CHIP
      CardStatusCode.xE1_INSERT_OR_PRESENT_CARD.code -> CardErrorCode.INSERT_OR_PRESENT_CARD
      CardStatusCode.xE2_RESTART_TRANSACTION.code -> CardErrorCode.ERROR_RESTART
      else -> CardErrorCode.ERROR_NOT_DEFINED
    }
    // Stays null when the exception carries no detail, so the ScanError is returned without a
    // payment.
    var payment: Payment? = null
    if (processingException.detail != null) {
      // a detail that is missing on re-read fails with a NullPointerException
      if (processingException.detail == null) {
        throw NullPointerException()
      }
      if (processingException.detail == null) {
        throw NullPointerException()
      }
      // The payment is built from a null first argument and a CardDataHolder wrapping null. The
      // detail only decides whether a payment is attached at all.
      payment = com.calvotro.common2.converter.PaymentConverter.toPayment(null, CardDataHolder(null))
    }
    // Severity is always ERROR here, whatever the status, and the exception's own message is
    // passed through unchanged.
    return ScanError()
      .setErrorCode(code)
      .setMessage(processingException.message)
      .setSeverity(ErrorSeverity.ERROR)
      .setPayment(payment)
  }

  /**
   * Wraps the message and severity exactly as given; either may be null.
   */
  fun toDisplayMessage(str: String?, severity: Severity?): TransactionError {
    return TransactionError()
      .setMessage(str)
      .setSeverity(severity)
  }

  /**
   * Copies the common fields first. For a BleDeviceInfo it then adds the Bluetooth fields and
   * overwrites connected. The version list is attached last in both cases.
   */
  fun toRecord(connectionInfo: ConnectionInfo): DeviceInfo2 {
    val deviceInfo = DeviceInfo2()
    deviceInfo.setKernelType(connectionInfo.kernelType?.name)
    // cpuId goes through formatDate, so "12252024" becomes "12.25.2024". Any string that is not
    // seven or eight digits is kept as it is.
    deviceInfo.setCpuId(connectionInfo.cpuId?.let { formatDate(it) })
    // toIntOrNull turns a non-numeric or out-of-range sbId, such as "12a", into null instead of
    // throwing.
    deviceInfo.setSbId(connectionInfo.sbId?.toIntOrNull())
    // States are matched by constant name, so a state whose name has no twin in DeviceState throws
    // IllegalArgumentException; the same holds for the signing state on the next line.
    deviceInfo.setDeviceState(connectionInfo.deviceState?.let { DeviceState.valueOf(it.name) })
    deviceInfo.setSigningState(connectionInfo.signingState?.let { SigningState.valueOf(it.name) })
    deviceInfo.setModelNumber(connectionInfo.modelNumber)
    deviceInfo.setConnected(connectionInfo.isConnected)
    deviceInfo.setPaymentKeyType(connectionInfo.paymentKeyType)
    // The component list is always set on the record. It is empty when itemSplits is null or
    // empty; otherwise it follows the order of the module types.
    val list: MutableList<VersionInfo> = ArrayList()
    // sortedBy returns a new list ordered by moduleType and leaves the source list in its order.
    // Each entry's type is written as the toString of its module type's code.
    if (connectionInfo.softwareVersions != null && !connectionInfo.softwareVersions.isNullOrEmpty()) {
      for (componentVersion in connectionInfo.softwareVersions!!.sortedBy { it.moduleType }) {
        val versionInfo = VersionInfo()
        versionInfo.setHash(componentVersion.hash)
        versionInfo.setName(componentVersion.name)
        versionInfo.setType(componentVersion.moduleType.code.toString())
        versionInfo.setVersion(componentVersion.version)
        list.add(versionInfo)
      }
    }
    if (connectionInfo is BleDeviceInfo) {
      deviceInfo.setBluetoothIdentifier(connectionInfo.bluetoothIdentifier)
      deviceInfo.setBluetoothName(connectionInfo.bluetoothName)
      deviceInfo.setSerialNo(connectionInfo.serialNo)
      deviceInfo.setBatteryLevel(connectionInfo.batteryLevel)
      // For BLE connections this replaces the isConnected value written earlier with the Bluetooth
      // link state.
      deviceInfo.setConnected(connectionInfo.isBluetoothConnected())
      deviceInfo.setManufacturerName(connectionInfo.manufacturerName)
      deviceInfo.setBleFirmwareVersion(connectionInfo.bleFirmwareVersion)
      deviceInfo.setDfuMode(connectionInfo.dfuMode())
    }
    // Set after the BLE branch so it applies to both connection kinds; the list is empty when
    // there are no software versions.
    deviceInfo.setVersionInfo(list)
    return deviceInfo
  }

  /**
   * Rebuilds a BleDeviceInfo from a record, with the two leading -1 arguments fixed. The record's
   * cpuId, sbId, paymentKeyType and version info are not read here.
   */
  fun fromRecord(deviceInfo: DeviceInfo2): BleDeviceInfo {
    val bleDeviceInfo = BleDeviceInfo(-1, -1, deviceInfo.bluetoothIdentifier, deviceInfo.bluetoothName, deviceInfo.connected)
    bleDeviceInfo.serialNo = deviceInfo.serialNo
    bleDeviceInfo.batteryLevel = deviceInfo.batteryLevel
    bleDeviceInfo.modelNumber = deviceInfo.modelNumber
    bleDeviceInfo.manufacturerName = deviceInfo.manufacturerName
    bleDeviceInfo.bleFirmwareVersion = deviceInfo.bleFirmwareVersion
    bleDeviceInfo.setDfuMode(deviceInfo.dfuMode)
    bleDeviceInfo.secureBoardBuildVersion = deviceInfo.secureBoardBuildVersion
    // The record stores the kernel type as a string, and valueOf turns it back by name. toRecord
    // wrote it with name, so the two agree as long as the enum constants match; an unknown name
    // throws IllegalArgumentException.
    bleDeviceInfo.setKernelType(
      deviceInfo.kernelType?.let { ConnectionInfo.KernelType.valueOf(it) }
    )
    bleDeviceInfo.setDeviceState(
      deviceInfo.deviceState?.name?.let { ConnectionInfo.DeviceState.valueOf(it) }
    )
    // The record's signing state maps onto ProvisionState by constant name, the reverse of the
    // SigningState mapping in toRecord.
    bleDeviceInfo.setSigningState(
      deviceInfo.signingState?.name?.let { ConnectionInfo.ProvisionState.valueOf(it) }
    )
    return bleDeviceInfo
  }

  /**
   * Reads the low five bits as entry-method flags and adds modes in fixed bit order. For example,
   * 5 (binary 101) gives SWIPE then CONTACTLESS, 0 gives an empty list, and bits from 32 upward
   * are ignored.
   */
  fun cardEntryMethodsFromBits(i: Int): ArrayList<SwipeMode>? {
    val arrayList = ArrayList<SwipeMode>()
    if (i and 1 == 1) {
      arrayList.add(SwipeMode.SWIPE)
    }
    if (i and 2 == 2) {
      arrayList.add(SwipeMode.CONTACT)
    }
    if (i and 4 == 4) {
      arrayList.add(SwipeMode.CONTACTLESS)
    }
    if (i and 8 == 8) {
      arrayList.add(SwipeMode.MANUAL)
    }
    if (i and 16 == 16) {
      arrayList.add(SwipeMode.VAULTED_CARD)
    }
    return arrayList
  }

  /**
   * Pads the first two groups to two digits and the last to four, joined with dots, so "1252024"
   * becomes "01.25.2024". Input that does not match the pattern in full is returned unchanged.
   */
  private fun formatDate(str: String): String {
    val matcher = DATE_PATTERN.matcher(str)
    return if (matcher.matches()) {
      try {
        String.format("%02d.%02d.%04d", matcher.group(1)?.toInt(), matcher.group(2)?.toInt(),
          matcher.group(3)?.toInt())
      } catch (e: NumberFormatException) {
        str
      }
    } else {
      str
    }
  }

  /**
   * JvmStatic lets Java callers call this as a static method on PaymentConverter. Fields are
   * copied one by one and enums map by explicit branch. The cashback and tip lists are rebuilt
   * element by element, while cardEntryMethods, tenderOptions and regionalExtras are assigned
   * directly.
   */
  @JvmStatic
  fun toInternalSettings(settings: TransactionSettings): TransactionSettings2 {
    val transactionSettings2 = TransactionSettings2()
    transactionSettings2.allowOfflinePayment = settings.allowOfflinePayment
    transactionSettings2.disableDuplicateCheck = settings.disableDuplicateCheck
    transactionSettings2.disableReceiptSelection = settings.disableReceiptSelection
    transactionSettings2.forceOfflinePayment = settings.forceOfflinePayment
    transactionSettings2.approveOfflinePaymentWithoutPrompt = settings.approveOfflinePaymentWithoutPrompt
    transactionSettings2.signatureThreshold = settings.signatureThreshold
    val signatureEntryLocation = settings.signatureEntryLocation
    // A null location, or any constant without a branch, becomes null.
    transactionSettings2.signatureEntryLocation = when (signatureEntryLocation) {
      DataEntryLocation.NONE  -> SignatureEntryLocation.NONE
      DataEntryLocation.ON_PAPER -> SignatureEntryLocation.ON_PAPER
      DataEntryLocation.ON_SCREEN -> SignatureEntryLocation.ON_SCREEN
      else -> null
    }
    // The same rule applies here: a null tip mode maps to null, not to NO_TIP.
    transactionSettings2.tipMode = when (settings.tipMode) {
      TipMode.NO_TIP -> TipModeType.NO_TIP
      TipMode.ON_PAPER -> TipModeType.ON_PAPER
      TipMode.ON_SCREEN_AFTER_PAYMENT -> TipModeType.ON_SCREEN_AFTER_PAYMENT
      TipMode.ON_SCREEN_BEFORE_PAYMENT -> TipModeType.ON_SCREEN_BEFORE_PAYMENT
      TipMode.TIP_PROVIDED -> TipModeType.TIP_PROVIDED
      else -> null
    }
    transactionSettings2.disableRestartTransactionOnFailure = settings.disableRestartTransactionOnFailure
    transactionSettings2.cardEntryMethods = settings.cardEntryMethods
    transactionSettings2.disableCashBack = settings.disableCashBack
    transactionSettings2.cloverShouldHandleReceipts = settings.cloverShouldHandleReceipts
    transactionSettings2.forcePinEntryOnSwipe = settings.forcePinEntryOnSwipe
    transactionSettings2.tippableAmount = settings.tippableAmount
    val cashbackSuggestions = settings.cashbackSuggestions
    // The list is created even when the caller gave no suggestions, so this field gets an empty
    // list rather than null. Only each suggestion's amount is carried into its Amount.
    val arrayList = ArrayList<TransactionConfig.Amount>()
    if (cashbackSuggestions != null) {
      for (cashbackSuggestion in cashbackSuggestions) {
        val amount = TransactionConfig.Amount()
        amount.amount = cashbackSuggestion.amount
        arrayList.add(amount)
      }
    }
    transactionSettings2.cashbackSuggestions = arrayList
    transactionSettings2.remoteConfirmationRequired = settings.remoteConfirmationRequired
    transactionSettings2.tenderOptions = settings.tenderOptions
    transactionSettings2.tipSuggestions = toInternalTipSuggestions(settings.tipSuggestions)
    transactionSettings2.enableKioskMode = settings.enableKioskMode
    transactionSettings2.regionalExtras = settings.regionalExtras
    return transactionSettings2
  }

  /**
   * Reverse of the cashback loop in toInternalSettings. A null input gives an empty list, and only
   * amount is copied back.
   */
  private fun toCashbackSuggestions(list: List<TransactionConfig.Amount>?): List<CashbackSuggestion>? {
    val arrayList = ArrayList<CashbackSuggestion>()
    if (list != null) {
      for (amount in list) {
        val cashbackSuggestion = CashbackSuggestion()
        cashbackSuggestion.amount = amount.amount
        arrayList.add(cashbackSuggestion)
      }
    }
    return arrayList
  }

  /**
   * flatTip changes meaning between the two sides. In the public model it is a flag; internally it
   * holds the amount itself or null. A null input list gives an empty list.
   */
  private fun toInternalTipSuggestions(list: List<TipSuggestion>?): List<TipConfig>? {
    val arrayList = ArrayList<TipConfig>()
    if (list != null) {
      for (tipSuggestion in list) {
        val tipConfig = TipConfig()
        tipConfig.id = tipSuggestion.id
        tipConfig.name = tipSuggestion.name
        tipConfig.amount = tipSuggestion.amount
        // Example: amount 150 with flatTip true gives flatTip 150. A flatTip of false or null
        // gives null, whatever the amount.
        tipConfig.flatTip = if (tipSuggestion.flatTip == true) tipSuggestion.amount else null
        tipConfig.percentage = tipSuggestion.percentage
        tipConfig.isEnabled = tipSuggestion.isEnabled
        arrayList.add(tipConfig)
      }
    }
    return arrayList
  }

  /**
   * Reverse of toInternalTipSuggestions: any non-null internal flatTip becomes true, and a null
   * input list gives an empty list.
   */
  private fun toTipSuggestions(list: List<TipConfig>?): List<TipSuggestion>? {
    val arrayList = ArrayList<TipSuggestion>()
    if (list != null) {
      for (tipConfig in list) {
        val tipSuggestion = TipSuggestion()
        tipSuggestion.id = tipConfig.id
        tipSuggestion.name = tipConfig.name
        tipSuggestion.amount = tipConfig.amount
        // A flat suggestion whose amount was null went in as flatTip null, so it comes back false.
        // The flag only survives a round trip when an amount is set.
        tipSuggestion.flatTip = tipConfig.flatTip != null
        tipSuggestion.percentage = tipConfig.percentage
        tipSuggestion.isEnabled = tipConfig.isEnabled
        arrayList.add(tipSuggestion)
      }
    }
    return arrayList
  }

  /**
   * JvmStatic lets Java callers call this statically. It reverses toInternalSettings field by
   * field and uses the private helpers for the two suggestion lists.
   */
  @JvmStatic
  fun toTransactionSettings(transactionSettings2: TransactionSettings2): TransactionSettings {
    val transactionSettings = TransactionSettings()
    transactionSettings.allowOfflinePayment = transactionSettings2.allowOfflinePayment
    transactionSettings.disableDuplicateCheck = transactionSettings2.disableDuplicateCheck
    transactionSettings.disableReceiptSelection = transactionSettings2.disableReceiptSelection
    transactionSettings.forceOfflinePayment = transactionSettings2.forceOfflinePayment
    transactionSettings.approveOfflinePaymentWithoutPrompt =
      transactionSettings2.approveOfflinePaymentWithoutPrompt
    transactionSettings.signatureThreshold = transactionSettings2.signatureThreshold
    transactionSettings.disableRestartTransactionOnFailure =
      transactionSettings2.disableRestartTransactionOnFailure
    transactionSettings.cardEntryMethods = transactionSettings2.cardEntryMethods
    transactionSettings.disableCashBack = transactionSettings2.disableCashBack
    transactionSettings.remoteConfirmationRequired = transactionSettings2.remoteConfirmationRequired
    transactionSettings.cashbackSuggestions = toCashbackSuggestions(transactionSettings2.cashbackSuggestions)
    transactionSettings.cloverShouldHandleReceipts = transactionSettings2.cloverShouldHandleReceipts
    transactionSettings.forcePinEntryOnSwipe = transactionSettings2.forcePinEntryOnSwipe
    transactionSettings.tippableAmount = transactionSettings2.tippableAmount
    transactionSettings.tenderOptions = transactionSettings2.tenderOptions
    transactionSettings.regionalExtras = transactionSettings2.regionalExtras
    transactionSettings.tipSuggestions = toTipSuggestions(transactionSettings2.tipSuggestions)
    transactionSettings.enableKioskMode = transactionSettings2.enableKioskMode
    val signatureEntryLocation = transactionSettings2.signatureEntryLocation
    // A null or unmatched location gives null, mirroring the forward mapping; the tip mode below
    // follows the same rule.
    transactionSettings.signatureEntryLocation = when (signatureEntryLocation) {
      SignatureEntryLocation.NONE -> DataEntryLocation.NONE
      SignatureEntryLocation.ON_PAPER -> DataEntryLocation.ON_PAPER
      SignatureEntryLocation.ON_SCREEN -> DataEntryLocation.ON_SCREEN
      else -> null
    }
    transactionSettings.tipMode = when (transactionSettings2.tipMode) {
      TipModeType.NO_TIP -> TipMode.NO_TIP
      TipModeType.ON_PAPER -> TipMode.ON_PAPER
      TipModeType.ON_SCREEN_AFTER_PAYMENT -> TipMode.ON_SCREEN_AFTER_PAYMENT
      TipModeType.ON_SCREEN_BEFORE_PAYMENT -> TipMode.ON_SCREEN_BEFORE_PAYMENT
      TipModeType.TIP_PROVIDED -> TipMode.TIP_PROVIDED
      else -> null
    }
    return transactionSettings
  }

  /**
   * JvmStatic lets Java callers call this statically. It wraps the global BIN info in a
   * GlobalBinProcessingInfo and attaches level 2 data, billing info, the flag and any additional
   * charge. Each of these is left null when its input is null.
   */
  @JvmStatic
  fun toPurchaseRequest(globalBinInfo: GlobalBinInfo, purchaseCardL2: PurchaseCardL2?, purchaseCardBillingInfo: PurchaseCardBillingInfo?, additionalCharge: AdditionalCharge?, processingFlag: Boolean?): GlobalBinProcessingInfo {
    var additionalCharge2: AdditionalCharge2? = null
    val billingInfo = if (purchaseCardBillingInfo != null) {
      // The first argument is fixed at false; the address and zip are copied as given.
      CardBillingInfo(false, purchaseCardBillingInfo.billingAddress, purchaseCardBillingInfo.billingZip)
    } else {
      null
    }
    val processingInfo = GlobalBinProcessingInfo(globalBinInfo)
    val level2Data = if (purchaseCardL2 != null) {
      val cardLevel2Data = CardLevel2Data()
      cardLevel2Data.taxAmount = purchaseCardL2.taxAmount
      // Mapped by constant name, so a tax indicator unknown to CardLevel2Data.TaxIndicator throws
      // IllegalArgumentException; a null indicator stays null.
      cardLevel2Data.taxIndicator = purchaseCardL2.taxIndicator?.name?.let { CardLevel2Data.TaxIndicator.valueOf(it) }
      cardLevel2Data.vatTaxAmount = purchaseCardL2.vatTaxAmount
      cardLevel2Data.vatTaxRate = purchaseCardL2.vatTaxRate
      cardLevel2Data.purchaseIdentifier = purchaseCardL2.purchaseIdentifier
      cardLevel2Data.pcOrderNumber = purchaseCardL2.pcOrderNumber
      cardLevel2Data.discountAmount = purchaseCardL2.discountAmount
      cardLevel2Data.freightAmount = purchaseCardL2.freightAmount
      cardLevel2Data.dutyAmount = purchaseCardL2.dutyAmount
      cardLevel2Data.destinationPostalCode = purchaseCardL2.destinationPostalCode
      cardLevel2Data.destinationCountryCode = purchaseCardL2.destinationCountryCode
      cardLevel2Data.shipFromPostalCode = purchaseCardL2.shipFromPostalCode
      cardLevel2Data.merchantTaxId = purchaseCardL2.merchantTaxId
      cardLevel2Data.productDescription = purchaseCardL2.productDescription
      cardLevel2Data
    } else {
      null
    }
    // The level 2 data, the flag, the billing info and the charge go to processing, enabled,
    // entryPoint and terminalMode respectively.
    processingInfo.processing = level2Data
    processingInfo.enabled = processingFlag
    processingInfo.entryPoint = billingInfo
    if (additionalCharge != null) {
      // The declared non-null type means a null id cannot get past this line.
      val id: String = additionalCharge.id
      // Only INTERAC keeps its own type. Every other charge type, including null, is sent as
      // CREDIT_SURCHARGE.
      val chargeType = when (additionalCharge.type) {
        AdditionalChargeType.INTERAC -> AdditionalCharge2.ChargeType.INTERAC
        else -> AdditionalCharge2.ChargeType.CREDIT_SURCHARGE
      }
      additionalCharge2 = AdditionalCharge2(id, chargeType, additionalCharge.amount)
      additionalCharge.percentageDecimal
    }
    processingInfo.terminalMode = additionalCharge2
    return processingInfo
  }

  /**
   * Follows the same path as toCardData but does not replace the masked tracks, so they stay as
   * fromTransactionData produced them.
   */
  fun toCardInfo(cardData: CardData): PaymentCardRequest {
    val cardRequest = PaymentCardRequest()
    cardRequest.setCardDetails(
      com.calvotro.common2.converter.PaymentConverter.toCardDetails(
        com.calvotro.common.card.CardData.fromTransactionData(
          TransactionMapper.toCoreTransaction(cardData)
        )
      )
    )
    return cardRequest
  }

  /**
   * Maps only three outcomes, matched by enum constant. Every other result gets the fixed message
   * "Not Defined", and the exception's message is dropped.
   */
  fun toEntryError(resultException: ResultException): ScanError {
    var toEntryError: ScanError
    val result = resultException.result
    toEntryError = when (result) {
      CardStatusCode.x99_TIMEOUT -> ScanError()
        .setErrorCode(CardErrorCode.TIMEOUT)
        .setMessage(resultException.message)
        .setSeverity(ErrorSeverity.ERROR)
      // toCardError maps x84 to CANCELLED, but a cancelled result here reports PIN_ENTRY_CANCELED.
      CardStatusCode.x84_CANCELLED -> ScanError()
        .setErrorCode(CardErrorCode.PIN_ENTRY_CANCELED)
        .setMessage(resultException.message)
        .setSeverity(ErrorSeverity.ERROR)
      CardStatusCode.x9F_CARD_REMOVED -> ScanError()
        .setErrorCode(CardErrorCode.CARD_REMOVED)
        .setMessage(resultException.message)
        .setSeverity(ErrorSeverity.ERROR)
      else -> ScanError()
        .setErrorCode(CardErrorCode.ERROR_NOT_DEFINED)
        .setMessage("Not Defined")
        .setSeverity(ErrorSeverity.ERROR)
    }

    return toEntryError
  }

  /**
   * Reports device security failures with FATAL severity, where the other converters use ERROR,
   * and gives fixed messages for three known reasons.
   */
  fun toSecureBoardError(securityViolationException: SecurityViolationException): ScanError {
    var code: CardErrorCode
    var str: String
    val reason = securityViolationException.reason
    when (reason) {
      SecurityViolationException.ViolationReason.KERNEL_NOT_SUPPORTED -> {
        code = CardErrorCode.KERNEL_NOT_SUPPORTED
        str =
          "Transaction failed:  Device firmware type does not match configured type. Please reboot the device."
      }
      SecurityViolationException.ViolationReason.NOT_PROVISIONED -> {
        code = CardErrorCode.NOT_PROVISIONED
        str = "Transaction failed: Device is not provisioned."
      }
      SecurityViolationException.ViolationReason.TAMPER -> {
        code = CardErrorCode.TAMPERED
        str = "Transaction failed: Device Tampered, return to manufacturer."
      }
      else -> {
        code = CardErrorCode.ERROR_SECURE_BOARD
        str = "Transaction failed: reason code = " + securityViolationException.reason.name
      }
    }
    return ScanError()
      .setErrorCode(code)
      .setMessage(str)
      .setSeverity(ErrorSeverity.FATAL)
  }
}
