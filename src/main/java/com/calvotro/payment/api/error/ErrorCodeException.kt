/*
 * The message reads "<type.code>: <message>", and a null message prints as the text null.
 */
package com.calvotro.payment.api.error

class ErrorCodeException(type: ErrorType, message: String?) : Exception("${type.code}: $message")
