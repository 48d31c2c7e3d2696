package com.calvotro.payment.api.error

/**
 * Raised when the payment engine has no reader session or result to work on.
 */
open class PaymentException(message: String? = null) : Exception(message)
