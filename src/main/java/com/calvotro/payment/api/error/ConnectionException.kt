package com.calvotro.payment.api.error

/**
 * The connection to the reader failed or was lost; type tells why.
 */
class ConnectionException(val type: ErrorType = ErrorType.ERROR_GENERAL, message: String? = null) : PaymentException(message) {
    constructor(message: String?) : this(ErrorType.ERROR_GENERAL, message)
}
