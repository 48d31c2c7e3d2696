/*
 * Carries no message, cause or data; its class is its whole meaning.
 */
package com.calvotro.payment.api.error

class UnknownPaymentException : Exception()
