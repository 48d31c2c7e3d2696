/*
 * Converts card-reader data into tokenize requests and turns failures into the SDK's CSCloverError
 * subtypes. Failures come from three sources: Retrofit HTTP exceptions, other throwables, and
 * reader ScanError values. Each source is sorted into network, transaction, card, reader or
 * generic errors, keeping a message and a severity. The two paths are linked: toTokenizeRequest
 * throws NotImplementedError for unsupported entry types, and Throwable.toCloverError turns that
 * exception into a fatal processing error.
 */
package com.calvotro.sdk.gosdk.cs

import com.calvotro.sdk.gosdk.cs.model.PaymentError
import com.calvotro.sdk.gosdk.cs.model.TokenizeRequest
import com.calvotro.sdk.gosdk.model.CSCloverCardError
import com.calvotro.sdk.gosdk.model.CSCloverError
import com.calvotro.sdk.gosdk.model.CSCloverGenericError
import com.calvotro.sdk.gosdk.model.CSCloverNetworkError
import com.calvotro.sdk.gosdk.model.CSCloverReaderError
import com.calvotro.sdk.gosdk.model.CSCloverTransactionError
import com.calvotro.sdk.gosdk.model.GenericErrorCode
import com.calvotro.sdk.gosdk.model.NetworkErrorCode
import com.calvotro.sdk.gosdk.model.ReaderErrorCode
import com.calvotro.sdk.gosdk.model.Severity
import com.calvotro.sdk.gosdk.model.TransactionErrorCode
import com.calvotro.sdk.v3.pay.PaymentRequestCardDetails
import com.calvotro.sdk.v3.payment.client.model.CardErrorCode
import com.calvotro.sdk.v3.payment.client.model.ErrorSeverity
import com.calvotro.sdk.v3.payment.client.model.PaymentCardRequest
import com.calvotro.sdk.v3.payment.client.model.ScanError
import com.calvotro.sdk.v3.payments.CardEntryType
import javax.net.ssl.HttpsURLConnection
import retrofit2.HttpException
import timber.log.Timber

// Only EMV contact and contactless reads can be tokenized; any other entry type is rejected.
fun PaymentCardRequest.toTokenizeRequest(): TokenizeRequest {
  // Card details are fetched once, and the same object supplies the entry type and every field
  // placed in the request.
  val details: PaymentRequestCardDetails = getCardDetails()
  return when (details.entryType) {
    // Only these two entry types build a request; any other type throws NotImplementedError, which
    // toCloverError reports as a FATAL PROCESSING_ERROR rather than a generic error.
    CardEntryType.EMV_CONTACT, CardEntryType.EMV_CONTACTLESS -> {
      // The payload is a set of key='value' pairs, each ending in a semicolon: track2, ICC
      // container, KSN, SRED data and device serial. Values are inserted with Kotlin string
      // templates and are not escaped, so a value holding a quote would end its field early.
      TokenizeRequest(
        pfx = "gwz;type='clover-go3';t2='${details.track2}';emv='${details.transactionData.iccContainer}';ksn='${details.transactionData.ksn}';tlv='${details.transactionData.sred}';hsn='${details.deviceSerial}';",
      )
    }

    else -> throw NotImplementedError()
  }
}

/**
 * Maps any throwable to an SDK error, checked in order: HTTP failures first, then the
 * NotImplementedError raised by toTokenizeRequest, and finally a generic UNKNOWN error carrying
 * the throwable's own message, which may be null.
 */
fun Throwable.toCloverError(): CSCloverError {
  return when (this) {
    is HttpException -> {
      // Only these eight status codes have network codes; any other status yields null here and
      // takes the generic branch below.
      val errorCode = when (code()) {
        HttpsURLConnection.HTTP_BAD_REQUEST -> NetworkErrorCode.BAD_REQUEST
        HttpsURLConnection.HTTP_UNAUTHORIZED -> NetworkErrorCode.UNAUTHORIZED
        HttpsURLConnection.HTTP_FORBIDDEN -> NetworkErrorCode.FORBIDDEN
        HttpsURLConnection.HTTP_NOT_FOUND -> NetworkErrorCode.NOT_FOUND
        HttpsURLConnection.HTTP_CLIENT_TIMEOUT -> NetworkErrorCode.REQUEST_TIMEOUT
        HttpsURLConnection.HTTP_CONFLICT -> NetworkErrorCode.CONFLICT
        HttpsURLConnection.HTTP_INTERNAL_ERROR -> NetworkErrorCode.SERVER_ERROR
        HttpsURLConnection.HTTP_GATEWAY_TIMEOUT -> NetworkErrorCode.GATEWAY_TIMEOUT
        else -> null
      }

      // The message is the raw error body text. It is null when there is no response or no error
      // body. Reading it consumes the OkHttp body, so it cannot be read a second time.
      if (errorCode != null) {
        CSCloverNetworkError(
          code = errorCode,
          message = response()?.errorBody()?.string(),
        )
      } else {
        // Unlisted statuses keep the number in the text. For example, a 502 becomes UNKNOWN with
        // the message "Unknown Network Error: 502 " followed by the exception message.
        CSCloverGenericError(
          code = GenericErrorCode.UNKNOWN,
          message = "Unknown Network Error: ${this.code()} ${this.message}",
        )
      }
    }

    is NotImplementedError -> CSCloverTransactionError(
      code = TransactionErrorCode.PROCESSING_ERROR,
      message = "Invalid card entry encountered. This should NOT happen!",
      severity = Severity.FATAL,
    )

    else -> CSCloverGenericError(
      code = GenericErrorCode.UNKNOWN,
      message = this.message,
    )
  }
}

/**
 * A PaymentError already carries its own transaction error, which is returned as is. Any other
 * throwable becomes a FATAL ERROR_GENERAL with the throwable's message.
 */
fun Throwable.toCloverTransactionError(): CSCloverError {
  return if (this is PaymentError) {
    this.genericTransactionError
  } else {
    CSCloverTransactionError(
      code = TransactionErrorCode.ERROR_GENERAL,
      message = this.message,
      severity = Severity.FATAL,
    )
  }
}

/**
 * A single shared instance is returned whenever a reader request is started while another is still
 * running. Its severity is ERROR rather than FATAL, so the caller can cancel and retry.
 */
val HasInflightChargeCardReaderRequestError = CSCloverTransactionError(
  code = TransactionErrorCode.HAS_INFLIGHT_REQUEST,
  message = "Card reader request is already inflight. Please cancel the existing request before starting another one",
  severity = Severity.ERROR,
)

/**
 * Sorts a reader ScanError into card, transaction, network, reader or generic errors, keeping its
 * message. Codes with no branch here, such as TIMEOUT, become GenericErrorCode.UNKNOWN.
 */
fun ScanError.toCloverError(): CSCloverError {
  Timber.d("CardReaderError->toCloverError cardReaderError: ${this.getErrorCode()} : ${this.getMessage()} : ${this.getSeverity()}")
  val message = this.getMessage()
  val cardErrorCode = this.getErrorCode()
  // Only ERROR stays ERROR; every other reader severity is treated as FATAL.
  val severity = if (this.getSeverity() == ErrorSeverity.ERROR) {
    Severity.ERROR
  } else {
    Severity.FATAL
  }
  return when (cardErrorCode) {
    // These codes map one-to-one onto same-named SDK card codes. The SDK enum is fully qualified
    // because its name clashes with the imported reader CardErrorCode.
    CardErrorCode.CALL_YOUR_BANK -> CSCloverCardError(com.calvotro.sdk.gosdk.model.CardErrorCode.CALL_YOUR_BANK, message, severity)
    CardErrorCode.INCORRECT_PIN -> CSCloverCardError(com.calvotro.sdk.gosdk.model.CardErrorCode.INCORRECT_PIN, message, severity)
    CardErrorCode.TRANSACTION_NOT_PERMITTED -> CSCloverCardError(com.calvotro.sdk.gosdk.model.CardErrorCode.TRANSACTION_NOT_PERMITTED, message, severity)
    CardErrorCode.CARD_EXPIRED -> CSCloverCardError(com.calvotro.sdk.gosdk.model.CardErrorCode.CARD_EXPIRED, message, severity)
    CardErrorCode.RKI_EXCEPTION -> CSCloverCardError(com.calvotro.sdk.gosdk.model.CardErrorCode.RKI_EXCEPTION, message, severity)
    CardErrorCode.COMMUNICATION_ERROR -> CSCloverCardError(com.calvotro.sdk.gosdk.model.CardErrorCode.COMMUNICATION_ERROR, message, severity)
    CardErrorCode.REFUND_WRONG_CARD -> CSCloverCardError(com.calvotro.sdk.gosdk.model.CardErrorCode.REFUND_WRONG_CARD, message, severity)
    CardErrorCode.MISSING_MERCHANT_ENTITLEMENT -> CSCloverCardError(com.calvotro.sdk.gosdk.model.CardErrorCode.MISSING_MERCHANT_ENTITLEMENT, message, severity)
    CardErrorCode.PRE_AUTH_NOT_SUPPORTED_FOR_CARD_TYPE -> CSCloverCardError(com.calvotro.sdk.gosdk.model.CardErrorCode.PRE_AUTH_NOT_SUPPORTED_FOR_CARD_TYPE, message, severity)
    CardErrorCode.SCA_CHIP_AND_PIN -> CSCloverCardError(com.calvotro.sdk.gosdk.model.CardErrorCode.SCA_CHIP_AND_PIN, message, severity)
    CardErrorCode.SCA_RESTART_CONTACTLESS_TX -> CSCloverCardError(com.calvotro.sdk.gosdk.model.CardErrorCode.SCA_RESTART_CONTACTLESS_TX, message, severity)
    CardErrorCode.MSR_TRACK2_MISSING -> CSCloverCardError(com.calvotro.sdk.gosdk.model.CardErrorCode.MSR_TRACK2_MISSING, message, severity)

    // Several reader codes merge into one SDK code: both secure-board codes become
    // ERROR_SECURE_BOARD_CONN_FAILED, and both per-payment offline limits become
    // OFFLINE_PAYMENT_LIMIT_EXCEEDED.
    CardErrorCode.CARD_ERROR -> CSCloverTransactionError(TransactionErrorCode.CARD_ERROR, message, severity)
    CardErrorCode.DECLINED -> CSCloverTransactionError(TransactionErrorCode.DECLINED, message, severity)
    CardErrorCode.NOT_ACCEPTED -> CSCloverTransactionError(TransactionErrorCode.NOT_ACCEPTED, message, severity)
    CardErrorCode.PROCESSING_ERROR -> CSCloverTransactionError(TransactionErrorCode.PROCESSING_ERROR, message, severity)
    CardErrorCode.CANCELLED -> CSCloverTransactionError(TransactionErrorCode.CANCELLED, message, severity)
    CardErrorCode.ERROR_SECURE_BOARD -> CSCloverTransactionError(TransactionErrorCode.ERROR_SECURE_BOARD_CONN_FAILED, message, severity)
    CardErrorCode.ERROR_SECURE_BOARD_CONN_FAILED -> CSCloverTransactionError(TransactionErrorCode.ERROR_SECURE_BOARD_CONN_FAILED, message, severity)
    CardErrorCode.ERROR_NOT_DEFINED -> CSCloverTransactionError(TransactionErrorCode.ERROR_NOT_DEFINED, message, severity)
    CardErrorCode.PAYMENT_AMT_OVER_OFFLINE_LIMIT -> CSCloverTransactionError(TransactionErrorCode.OFFLINE_PAYMENT_LIMIT_EXCEEDED, message, severity)
    CardErrorCode.OVER_OFFLINE_LIMIT_THRESHOLD -> CSCloverTransactionError(TransactionErrorCode.OFFLINE_PAYMENT_LIMIT_EXCEEDED, message, severity)
    CardErrorCode.PAYMENT_AMT_OVER_TOTAL_OFFLINE_LIMIT -> CSCloverTransactionError(TransactionErrorCode.OFFLINE_TOTAL_PAYMENT_LIMIT_EXCEEDED, message, severity)
    CardErrorCode.PENDING_OFFLINE_PAYMENTS_OVER_MAX_DAYS -> CSCloverTransactionError(TransactionErrorCode.OFFLINE_PAYMENT_MAX_DAYS, message, severity)

    // CANNOT_READ_CARD is reported as CARD_ERROR, and CHIP_APPLICATION_BLOCKED as
    // CHIP_NOT_ALLOWED.
    CardErrorCode.CARD_REMOVED -> CSCloverTransactionError(TransactionErrorCode.CARD_REMOVED, message, severity)
    CardErrorCode.CHIP_NOT_ALLOWED -> CSCloverTransactionError(TransactionErrorCode.CHIP_NOT_ALLOWED, message, severity)
    CardErrorCode.CANNOT_READ_CARD -> CSCloverTransactionError(TransactionErrorCode.CARD_ERROR, message, severity)
    CardErrorCode.CHIP_APPLICATION_BLOCKED -> CSCloverTransactionError(TransactionErrorCode.CHIP_NOT_ALLOWED, message, severity)

    CardErrorCode.SERVER_ERROR -> CSCloverNetworkError(NetworkErrorCode.SERVER_ERROR, message, severity)
    // A server decline is reported as a network SERVER_ERROR, not as a transaction DECLINED.
    CardErrorCode.SERVER_DECLINED -> CSCloverNetworkError(NetworkErrorCode.SERVER_ERROR, message, severity)

    // These reader hardware states map to reader errors.
    CardErrorCode.LOW_BATTERY -> CSCloverReaderError(ReaderErrorCode.READER_BATTERY_TOO_LOW, message, severity)
    CardErrorCode.NOT_CONNECTED -> CSCloverReaderError(ReaderErrorCode.READER_NOT_CONNECTED, message, severity)
    CardErrorCode.TAMPERED -> CSCloverReaderError(ReaderErrorCode.READER_TAMPERED, message, severity)
    CardErrorCode.NOT_PROVISIONED -> CSCloverReaderError(ReaderErrorCode.READER_NOT_PROVISIONED, message, severity)
    // This has the same result as NOT_ACCEPTED above.
    CardErrorCode.ERROR_USE_OTHER_CARD -> CSCloverTransactionError(TransactionErrorCode.NOT_ACCEPTED, message, severity)
    else -> CSCloverGenericError(GenericErrorCode.UNKNOWN, message, severity)
  }
}
