/*
 * Keeps a raw byte code alongside the message, for handlers to branch on.
 */
package com.calvotro.payment.api.error

class ProcessingException(
    val code: Byte,
    message: String
) : Exception(message) {
    val detail: ErrorDetail? = null

    class ErrorDetail
}
