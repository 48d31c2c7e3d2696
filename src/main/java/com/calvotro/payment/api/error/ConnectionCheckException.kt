package com.calvotro.payment.api.error

/**
 * The reader's connection could not be checked.
 */
class ConnectionCheckException(message: String? = null) : PaymentException(message)
