/*
 * SEE_PHONE card event built from a CardStatusCode's code and message.
 */
package com.calvotro.payment.model

class SeePhoneEvent private constructor(statusCode: Byte, val message: String): CardEvent(EventType.SEE_PHONE) {
    constructor(status: CardStatusCode) : this(status.code, status.message)
}
