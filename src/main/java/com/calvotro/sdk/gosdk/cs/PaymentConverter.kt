/*
 * Converts the reader's ReaderError into a ScanError, so that reader failures can go through
 * ScanError.toCloverError.
 */
package com.calvotro.sdk.gosdk.cs

import com.calvotro.sdk.gosdk.cs.model.ReaderError
import com.calvotro.sdk.v3.payment.client.model.CardErrorCode
import com.calvotro.sdk.v3.payment.client.model.ErrorSeverity
import com.calvotro.sdk.v3.payment.client.model.ScanError

object PaymentConverter {
  /**
   * Every result has severity ERROR, so it is never treated as FATAL downstream. READER_TIMEOUT
   * becomes TIMEOUT, which toCloverError reports as generic UNKNOWN.
   */
  fun mapReaderError(error: ReaderError): ScanError {
    return ScanError().setErrorCode(
      when (error.errorType) {
        ReaderError.ErrorType.READER_ERROR -> CardErrorCode.PROCESSING_ERROR
        ReaderError.ErrorType.READER_NOT_CONNECTED -> CardErrorCode.NOT_CONNECTED
        ReaderError.ErrorType.CARD_ERROR -> CardErrorCode.CARD_ERROR
        ReaderError.ErrorType.READER_TIMEOUT -> CardErrorCode.TIMEOUT
        ReaderError.ErrorType.LOW_BATTERY -> CardErrorCode.LOW_BATTERY
        else -> CardErrorCode.ERROR_NOT_DEFINED
      },
    ).setMessage(error.message).setSeverity(ErrorSeverity.ERROR)
  }
}
