package com.calvotro.sdk.gosdk.cs.model

import com.calvotro.sdk.gosdk.model.CSCloverTransactionError

/** A failure of a payment request that already knows the transaction error to report. */
class PaymentError(val genericTransactionError: CSCloverTransactionError) :
    Exception(genericTransactionError.message)
