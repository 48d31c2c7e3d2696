package com.calvotro.payment.api.error

/**
 * Error kinds that the reader stack reports, each with the numeric code shown in messages.
 */
enum class ErrorType(val code: Int) {
    ERROR_GENERAL(1),
    ERROR_SECURE_BOARD_CONN_FAILED(2),
    DEVICE_NOT_SUPPORTED(3),
    BONDING_FAILED(4),
    LINK_LOSS(5),
    RKI_EXCEPTION(6),
    INVALID_RKI_RESPONSE_EXCEPTION(7)
}

/** The error kinds under the name that the key-injection code uses. */
typealias ErrorCode = ErrorType
