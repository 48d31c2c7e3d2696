/*
 * Shared error values for card reader charge requests, each pairing a transaction error code with
 * a message and a severity; the cancellation error is also wrapped in a PaymentError.
 */
package com.calvotro.sdk.gosdk.cs.model

import com.calvotro.sdk.gosdk.model.CSCloverTransactionError
import com.calvotro.sdk.gosdk.model.Severity
import com.calvotro.sdk.gosdk.model.TransactionErrorCode

val HasInflightChargeCardReaderRequestError =
    CSCloverTransactionError(
        TransactionErrorCode.HAS_INFLIGHT_REQUEST,
        "Card reader request is already inflight. Please cancel the existing request before starting another one",
        Severity.ERROR
    )

val HasUncompletedPaymentChallengeError =
    CSCloverTransactionError(
        TransactionErrorCode.UNCOMPLETED_PAYMENT_CHALLENGE,
        "Cannot cancel chargeCardReader request because there is an uncompleted challenge. " +
                "Call PaymentChallenge.cancel() or proceed() first.",
        Severity.ERROR
    )

/**
 * This is the only FATAL severity here; the other two use ERROR.
 */
val ChargeCardReaderRequestCancelledError =
    CSCloverTransactionError(
        TransactionErrorCode.CANCELLED,
        "ChargeCardReader request was cancelled",
        Severity.FATAL
    )

/**
 * Built once, when the file's top-level values are initialised, from the cancelled error above.
 */
val RequestCancelledException = PaymentError(ChargeCardReaderRequestCancelledError)
