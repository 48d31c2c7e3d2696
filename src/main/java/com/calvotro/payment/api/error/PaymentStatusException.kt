package com.calvotro.payment.api.error

/**
 * The card flow stopped with a reader status code and its message.
 */
class PaymentStatusException(val code: Byte, message: String) : PaymentException(message)
